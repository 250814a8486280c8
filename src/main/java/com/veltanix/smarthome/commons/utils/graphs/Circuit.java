/*
 * Represents a circuit in a Guava graph as the set of edges between consecutive nodes of a path.
 * newCircuit pairs each node with the next one, using ordered endpoint pairs for directed graphs
 * and unordered ones otherwise. Equality and hashing use only that edge set, so circuits can serve
 * as map keys.
 */
package com.veltanix.smarthome.commons.utils.graphs;

import com.google.common.graph.EndpointPair;
import com.google.common.graph.Graph;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Circuit<N> {
    public static <N> Circuit<N> newCircuit(List<N> nodes, Graph<N> graph) {
        if (nodes.size() < 2) {
            return new Circuit<>();
        }

        Iterator<N> nodesIterator = nodes.iterator();
        LinkedHashSet<EndpointPair<N>> edges = new LinkedHashSet<>();

        // Example: nodes [A, B, C, A] give edges A–B, B–C, C–A; a pair that repeats is stored
        // once.
        N prevNode = nodesIterator.next();
        while (nodesIterator.hasNext()) {
            N node = nodesIterator.next();
            edges.add(graph.isDirected() ?
                    EndpointPair.ordered(prevNode, node) :
                    EndpointPair.unordered(prevNode, node));
            prevNode = node;
        }

        return new Circuit<>(edges);
    }

    public Set<EndpointPair<N>> edges;

    public Circuit() {
        this.edges = Collections.emptySet();
    }

    private Circuit(LinkedHashSet<EndpointPair<N>> edges) {
        this.edges = edges;
    }

    /**
     * Collects both endpoints of every edge; the HashSet does not keep path order.
     */
    public final Set<N> nodes() {
        Set<N> nodes = new HashSet<>();
        for (EndpointPair<N> edge: edges) {
            nodes.add(edge.nodeU());
            nodes.add(edge.nodeV());
        }

        return nodes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof Circuit<?>) {
            Circuit<?> circuit = (Circuit<?>)obj;
            // Set equality ignores order, so [A, B, C, A] and [B, C, A, B] yield equal circuits.
            return edges.equals(circuit.edges);
        }
        return super.equals(obj);
    }

    @Override
    public final int hashCode() {
        return edges.hashCode();
    }

    @Override
    public final String toString() {
        return edges.toString();
    }
}
