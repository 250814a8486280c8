package com.veltanix.smarthome.commons.models.conditions;

import com.veltanix.smarthome.commons.utils.ConditionFunc;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Abstract class to all leaf like nodes from the Condition Tree. These nodes
 * hold no sub-tree of their own, unlike the class Node.
 */
public abstract class Leaf implements ICondition {

    /** The parent of this node. A reference to this is going to be set if this node
     * is used by a {@link Node}. */
    private Node parent;

    @Override
    public final Node getParent() {
        return parent;
    }

    @Override
    public final void setParent(Node pParent) {
        this.parent = pParent;
    }

    @Override
    public final List<ICondition> getNodes(ConditionFunc<ICondition> pCriteria) {
        if (pCriteria.validate(this)) {
            // Arrays.asList gives a fixed-size list, so callers may read it or copy from it but
            // cannot add to it. Node.getNodes only copies it with addAll.
            return Arrays.asList(this);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public final int getBalanceFactor() {
        return 0;
    }

    @Override
    public final int getHeight() {
        // A leaf has height 0, so a node over two leaves has height 1 and balance factor 0.
        return 0;
    }

    @Override
    public final boolean isChild() {
        return true;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

}
