package com.veltanix.smarthome.commons.models.conditions;

import com.veltanix.smarthome.commons.utils.ConditionFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Components: Basically a node is an operator such as:
 * <ul>
 * <li>{@link Not}</li>
 * <li>{@link Or}</li>
 * <li>{@link Xor}</li>
 * </ul>
 */
public abstract class Node implements ICondition {

    /** The parent of this node. The root has no parent. */
    Node parent;

    /** The children of this node. */
    List<ICondition> conditions;

    /**
     * Constructor in which initially no children exist in a condition and provide the
     * positions of all these children.
     *
     * @param pSize Number of children this condition can hold.
     */
    protected Node(int pSize) {
        // The list is filled with nulls so that set(i, ...) can write by index. Its size stays at
        // pSize, and every slot must be filled before getHeight, getNodes or isEmpty is called on
        // this node.
        conditions = new ArrayList<>(Collections.nCopies(pSize, (ICondition) null));
    }

    protected Node(Node pNode) {
        // This is a deep copy: each child is copied and its parent becomes the new node. A null
        // slot in the source fails here.
        this(pNode.conditions.size());

        // copy all conditions
        for (int i = 0; i < pNode.conditions.size(); i++) {
            set(i, pNode.conditions.get(i).copy());
        }
    }

    @Override
    public final int getHeight() {
        // This needs children at slots 0 and 1. For example, a leaf (height 0) next to a node of
        // height 2 gives height 3.
        return Math.max(get(0).getHeight(), get(1).getHeight()) + 1;
    }

    @Override
    public final int getBalanceFactor() {
        // The result is left height minus right height. A leaf on the left and a height-2 node on
        // the right gives -2.
        return get(0).getHeight() - get(1).getHeight();
    }

    @Override
    public final Node getParent() {
        return parent;
    }

    @Override
    public final void setParent(Node pParent) {
        this.parent = pParent;
    }

    /**
     * Gets the conditions on the specific position.
     *
     * @param pPos Position to access.
     * @return Child or null if the index is past the last position.
     */
    public final ICondition get(int pPos) {
        // A position past the end returns null, but a negative position still throws from
        // ArrayList.
        if (pPos < conditions.size()) {
            return conditions.get(pPos);
        }
        return null;
    }

    /**
     * Stores the child at the given position and makes this node its parent.
     *
     * @param pPos
     * @param pCond
     */
    public final void set(int pPos, ICondition pCond) {
        // pPos must fall within the size fixed at construction. A null pCond throws only after the
        // slot has already been written.
        conditions.set(pPos, pCond);
        pCond.setParent(this);
    }

    /**
     * Replaces the child identical to the old condition with the new one.
     *
     * @param pOldCondition
     * @param pNewCondition
     */
    public final void replace(ICondition pOldCondition, ICondition pNewCondition) {
        for (int i = 0; i < conditions.size(); i++) {
            ICondition child = conditions.get(i);
            // Children are compared by identity, not by equals. Only the first matching slot is
            // replaced. If nothing matches, nothing changes, and the parent of the replaced child
            // is never cleared.
            if (pOldCondition == child) {
                conditions.set(i, pNewCondition);
                pNewCondition.setParent(this);
                return;
            }
        }
    }

    @Override
    public final List<ICondition> getNodes(ConditionFunc<ICondition> pCriteria) {
        List<ICondition> matches = new ArrayList<>();
        for (final ICondition condition : conditions) {
            // The tree is walked depth-first, left to right, so matches come back in child order.
            matches.addAll(condition.getNodes(pCriteria));
        }
        return matches;
    }

    @Override
    public final boolean isChild() {
        return false;
    }

    @Override
    public final boolean isTrigger() {
        return false;
    }

    @Override
    public final boolean isEmpty() {
        // &= does not short-circuit, so every child is visited. Leaves are never empty, so any
        // leaf below this node makes the result false.
        boolean empty = true;
        for (final ICondition condition : conditions) {
            empty &= condition.isEmpty();
        }
        return empty;
    }

    @Override
    public boolean equals(Object obj) {
        // check proper type
        if (obj instanceof Node) {
            Node node = (Node) obj;
            // Children are compared pairwise in order. The node's own type is not compared, so an
            // Or and a Xor with equal children are equal.
            return this.conditions.equals(node.conditions);
        }
        return false;
    }

}
