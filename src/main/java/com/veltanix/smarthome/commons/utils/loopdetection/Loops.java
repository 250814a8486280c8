package com.veltanix.smarthome.commons.utils.loopdetection;

import com.google.common.graph.Graph;
import com.google.common.graph.Network;
import com.veltanix.smarthome.commons.utils.graphs.Circuit;
import com.veltanix.smarthome.commons.utils.graphs.Graphs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds endless loops in a given entity graph.
 */
public final class Loops {

    /**
     * Resolve any endless loop reachable from the given start node. A loop is endless when loops on the same island
     * can repeat actions without delay.
     *
     * @param graph the entity graph.
     * @param start the start node.
     * @return all illegal objects causing endless loops. If empty, the graph is endless loop free.
     */
    public static Set<Object> findIllegalObjects(EntityGraph graph, Node start) {
        final List<Loop> loops = new ArrayList<>();
        final Graph<Node> simple = graph.network.asGraph();
        final List<List<Node>> circuits;

        //Collect the circuits starting from the start node.
        if (simple.edges().size() == 0) {
            // With no edges there can be no circuit, so the search is skipped.
            circuits = Collections.emptyList();
        } else {
            circuits = new ArrayList<>();
            Graphs.collectSubgraphCircuits(simple, Collections.singletonList(start), circuits, new HashMap<>(), start, null);
        }

        // Each circuit keeps one path, and each pair becomes a loop resolved against the full
        // network.
        for (Map.Entry<Circuit<Node>, List<Node>> e : Graphs.parseCircuitsWithPaths(circuits, simple).entrySet()) {
            loops.add(new Loop(graph.network, e.getKey(), e.getValue()));
        }

        final Set<Set<Loop>> loopsPerIsland = new HashSet<>();

        for (Network<Node, Edge> island : graph.getIslands()) {
            final Set<Loop> loopsPerNetwork = new HashSet<>();

            for (Loop loop : loops) {
                // A cycle's nodes are all mutually reachable, so a circuit lies wholly within one
                // strongly connected component.
                if (island.nodes().containsAll(loop.circuit.nodes())) {
                    loopsPerNetwork.add(loop);
                }
            }

            //Only save islands with loops.
            if (!loopsPerNetwork.isEmpty()) {
                loopsPerIsland.add(loopsPerNetwork);
            }
        }

        final Set<Loop> loopsIllegal = findIllegalLoops(loopsPerIsland);
        final Set<Object> objectsIllegal = new HashSet<>();

        for (Loop loop : loopsIllegal) {
            final Set<Node> nodes = new HashSet<>();

            nodes.addAll(loop.circuit.nodes());
            // Both the circuit nodes and the loop's path are reported.
            nodes.addAll(loop.path);

            for (Node n : nodes) {
                // These are collected by the objects' own equals, not by node equality.
                objectsIllegal.add(n.object);
            }
        }

        return objectsIllegal;
    }

    /**
     * @param loops all discovered loops on all separated islands.
     * @return all illegal loops among the islands to prevent endless loops.
     */
    private static Set<Loop> findIllegalLoops(Set<Set<Loop>> loops) {
        final Set<Loop> illegal = new HashSet<>();

        for (Set<Loop> group : loops) {
            //Several loops on the same island are always illegal.
            if (group.size() > 1) {
                // Delay is not checked for these loops.
                illegal.addAll(group);
            } else if (group.size() == 1) {
                final Loop loop = group.iterator().next();

                //Single loop on its island only legal with delay > 0.
                if (loop.getDelay() <= 0) {
                    // A total delay of 0 means the loop repeats at once.
                    illegal.add(loop);
                }
            }
        }

        return illegal;
    }
}
