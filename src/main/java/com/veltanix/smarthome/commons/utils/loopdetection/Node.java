package com.veltanix.smarthome.commons.utils.loopdetection;

/**
 * An individual node can represent either an action or a condition. Nodes are compared by the equality matching
 * their object.
 */
public final class Node {

    /**
     * The object either as action or condition.
     */
    Object object;

    /**
     * The equality representing all relevant fields of this node.
     */
    private Equality equality;

    /**
     * Constructs a node.
     *
     * @param object either an action or condition.
     */
    public Node(Object object) {
        this.object = object;
        // The equality is fixed here. Assigning object later keeps the equality chosen for the
        // first object.
        equality = Equalities.of(object);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Node) {
            // Only this node's equality decides the result; the other node's equality is not
            // consulted.
            return equality.equals(object, ((Node) obj).object);
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int hashCode() {
        // A hash from the same equality keeps equal nodes in one bucket, so the graph merges them
        // into one node.
        return equality.hashcode(object);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        return object.toString();
    }
}
