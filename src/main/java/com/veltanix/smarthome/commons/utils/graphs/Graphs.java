/*
 * Graph analysis helpers on Guava graphs: strongly connected components by two depth-first passes,
 * and circuit discovery. collectSubgraphCircuits extends paths from a start node and records each
 * path that reaches a node still on the current path. parseCircuitsWithPaths then splits each
 * recorded path into the circuit and the route leading to it.
 */
package com.veltanix.smarthome.commons.utils.graphs;

import com.google.common.base.Objects;
import com.google.common.graph.Graph;
import com.google.common.graph.Network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods for analysing graph objects.
 */
public final class Graphs {
    public static <N> Set<Set<N>> findStronglyConnectedComponents(Network<N, ?> network) {
        Graph<N> graph = network.asGraph();

        Set<Set<N>> connectedComponents = new HashSet<>();
        Set<N> visitedNodes = new LinkedHashSet<>();

        /* First DFS to get visiting times */
        List<N> sortedNodes = new ArrayList<>();
        for (N node: graph.nodes()) {
            if (!visitedNodes.contains(node)) {
                getNodesDepthFirstSearch(graph, node, visitedNodes, sortedNodes);
            }
        }
        visitedNodes.clear();

        /* Get results by second DFS in reversed nodes*/
        Collections.reverse(sortedNodes);

        // The second pass runs on the transpose; an undirected graph is its own transpose, so its
        // components are plain connected components.
        Graph<N> reversedGraph = graph.isDirected() ? com.google.common.graph.Graphs.transpose(graph) : graph;

        // Each unvisited node in reverse finishing order seeds one component. Example: with A→B,
        // B→A, B→C and the search starting at A, the nodes finish as C, B, A; on the transpose A
        // reaches B, giving {A, B}, then {C}.
        for (N node: sortedNodes) {
            if (!visitedNodes.contains(node)) {
                Set<N> component = new HashSet<>();
                getNodesDepthFirstSearch(reversedGraph, node, visitedNodes, component);
                connectedComponents.add(component);
            }
        }

        return connectedComponents;
    }

    /**
     * Appends each node only after all its unvisited successors, which yields finishing order in
     * the first pass.
     */
    private static <N> void getNodesDepthFirstSearch(Graph<N> graph, N node, Set<N> visitedNodes, Collection<N> sortedNodes) {
        visitedNodes.add(node);
        for (N successor: graph.successors(node)) {
            if (!visitedNodes.contains(successor)) {
                getNodesDepthFirstSearch(graph, successor, visitedNodes, sortedNodes);
            }
        }
        sortedNodes.add(node);
    }

    private enum NodeVisitState {
        PENDING,
        COMPLETE,
    }

    /**
     * An absent entry means unvisited and PENDING means on the current path; COMPLETE is never
     * written here.
     */
    public static <N> void collectSubgraphCircuits(
            Graph<N> graph,
            List<N> subgraphNodes,
            List<List<N>> circuitPaths,
            Map<Object, NodeVisitState> visitStatesRegistry,
            N startNode,
            N endNode) {
        NodeVisitState state = visitStatesRegistry.get(startNode);
        if (state == NodeVisitState.COMPLETE) {
            return;
        } else if (state == NodeVisitState.PENDING) {
            circuitPaths.add(subgraphNodes);
            return;
        }

        visitStatesRegistry.put(startNode, NodeVisitState.PENDING);

        for (N nextNode : graph.successors(startNode)) {
            // In an undirected graph endNode is the node just left, so walking straight back is
            // skipped; otherwise every edge would be recorded as a two-node circuit.
            if (graph.isDirected() || !Objects.equal(endNode, nextNode)) {
                List<N> nextSubgraphPath = new ArrayList<>(subgraphNodes);
                nextSubgraphPath.add(nextNode);
                collectSubgraphCircuits(graph, nextSubgraphPath, circuitPaths, visitStatesRegistry, nextNode, startNode);
            }
        }

        // Clearing the mark on backtrack lets other branches pass through this node again.
        visitStatesRegistry.remove(startNode);
    }

    public static <N> Map<Circuit<N>, List<N>> parseCircuitsWithPaths(List<List<N>> circuitsPaths, Graph<N> graph) {
        Map<Circuit<N>, List<N>> circuits = new HashMap<>();

        for (List<N> circuitNodes : circuitsPaths) {
            // The path ends at a repeated node, and its first occurrence is where the loop starts.
            // Example: [S, A, B, C, A] gives circuit A, B, C, A and route [S].
            int firstIndex = circuitNodes.indexOf(circuitNodes.get(circuitNodes.size()-1));
            Circuit<N> circuit = Circuit.newCircuit(circuitNodes.subList(firstIndex, circuitNodes.size()), graph);

            int startIndex = circuitNodes.indexOf(circuitNodes.get(circuitNodes.size()-1));
            List<N> routeNodes = startIndex > 0 ?
                    circuitNodes.subList(0, startIndex) :
                    Collections.emptyList();
            // A later path that produces an equal circuit replaces the earlier route.
            circuits.put(circuit, routeNodes);
        }

        return circuits;
    }
}
