package com.veltanix.smarthome.commons.utils.loopdetection;

import com.veltanix.smarthome.commons.models.actions.IAction;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * An edge between two nodes.
 */
final class Edge {

    /**
     * The (potentially empty) path between nodes.
     */
    List<IAction> path;

    /**
     * Constructs an edge.
     */
    Edge() {
        // This is the shared empty list, so adding to this path throws
        // UnsupportedOperationException.
        path = Collections.emptyList();
    }

    /**
     * Constructs an edge with a path.
     *
     * @param path the path.
     */
    Edge(List<IAction> path) {
        // The list is copied so that later changes to the caller's list leave this edge's path as
        // it was.
        this.path = new LinkedList<>(path);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        return path.toString();
    }
}
