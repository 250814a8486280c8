package com.veltanix.smarthome.commons.utils.loopdetection;

import android.support.v4.util.ObjectsCompat;

import com.google.common.graph.EndpointPair;
import com.google.common.graph.Network;
import com.veltanix.smarthome.commons.models.actions.Delay;
import com.veltanix.smarthome.commons.utils.Collections;
import com.veltanix.smarthome.commons.utils.graphs.Circuit;

import java.util.List;
import java.util.Set;

/**
 * A loop in the graph is a cycle between conditions and actions.
 */
final class Loop {

    /**
     * The path belonging to the circuit of this loop.
     */
    List<Node> path;

    /**
     * The network used to resolve the edges of the circuit.
     */
    private Network<Node, Edge> network;

    /**
     * The circuit of this loop.
     */
    Circuit<Node> circuit;

    /**
     * Constructs a loop.
     *
     * @param circuit the resolved circuit.
     * @param network the network to resolve paths.
     * @param path the path.
     */
    Loop(Network<Node, Edge> network, Circuit<Node> circuit, List<Node> path) {
        this.network = network;
        this.circuit = circuit;
        this.path = path;
    }

    /**
     * Sums up, over all edges of the circuit, the smallest delay provided by delay actions on the connecting
     * network edges.
     *
     * @return the overall delay.
     */
    final int getDelay() {
        // The constructor accepts null, so the check happens here.
        if (network == null) {
            throw new IllegalArgumentException("Network is required to determine delay on edges!");
        }

        int delay = 0;

        // Example: circuit A→B→A, where A→B has a delay of 0 and B→A has parallel edges with
        // delays 5 and 2. The total is 0 + 2 = 2.
        for (EndpointPair<Node> pair : circuit.edges) {
            // The whole network is queried, so every parallel edge between the pair counts, not
            // only the circuit's own edge.
            delay += getDelay(network.edgesConnecting(pair.nodeU(), pair.nodeV()));
        }

        return delay;
    }

    /**
     * @param edges the parallel edges between two nodes.
     * @return the smallest delay on the given edges, or Integer.MAX_VALUE if there are none.
     */
    private static int getDelay(Set<Edge> edges) {
        // This value is returned when no edge connects the pair.
        int minDelay = Integer.MAX_VALUE;

        for (Edge edge : edges) {
            int delay = 0;

            // Only Delay actions on the path add time; other actions add nothing.
            for (Delay d : Collections.findAll(edge.path, Delay.class)) {
                delay += d.delay;
            }

            // The quickest parallel route bounds how fast the loop can repeat.
            minDelay = delay < minDelay ? delay : minDelay;
        }

        return minDelay;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof Loop) {
            // The same circuit reached along a different path is a distinct loop.
            return circuit.equals(((Loop) obj).circuit) && path.equals(((Loop) obj).path);
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int hashCode() {
        return ObjectsCompat.hash(circuit, path);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        return circuit.toString();
    }
}
