/*
 * Holds the root of a binary condition tree made of Node branches and leaf conditions and provides
 * queries, edits and rebalancing. size, getTriggers and getConditions ask the root for its
 * elements through getNodes with one of ICondition's filters and give an empty list for an empty
 * tree. swap, removeChild and the rotations rewire children through Node.replace and Node.set, and
 * balance walks upward from a changed element performing at most one single or double rotation, in
 * the manner of an AVL tree. A rotation that moves a node to the top updates root, and rotations
 * leave And nodes alone when the guarded children are Or nodes or triggers.
 */
package com.veltanix.smarthome.commons.models.conditions;

import com.veltanix.smarthome.commons.utils.Log;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public final class ConditionTree implements Serializable {

	/**
	 * Null means the tree is empty.
	 */
	public ICondition root;

	public ConditionTree() {
	}

	public ConditionTree(ICondition root) {
		this.root = root;
	}

	public ConditionTree(ConditionTree copy) {
		// Deep copy through root.copy, so edits to the new tree leave the source tree untouched.
		root = copy.root == null ? null : copy.root.copy();
	}

	public final boolean isEmpty() {
		return root == null;
	}

	public final int size() {
		// Counts whatever getNodes returns under the ALL filter, with 0 for an empty tree.
		List<ICondition> all = root == null ? Collections.<ICondition>emptyList() : root.getNodes(ICondition.ALL);
		return all.size();
	}

	public final List<ICondition> getTriggers() {
		return root == null ? Collections.<ICondition>emptyList() : root.getNodes(ICondition.IS_TRIGGER);
	}

	public final List<ICondition> getConditions() {
		return root == null ? Collections.<ICondition>emptyList() : root.getNodes(ICondition.IS_CONDITION);
	}

	/**
	 * Exchanges two elements in three replace steps: a copy of right first stands in left's slot,
	 * left then takes right's slot, and finally right replaces the copy, so neither element
	 * occupies two slots at once; a side with no parent is skipped.
	 */
	public static void swap(ICondition left, ICondition right) {
		Node leftParent = left.getParent();
		Node rightParent = right.getParent();

		ICondition copy = right.copy();

		// replacing left
		if (leftParent != null) {
			leftParent.replace(left, copy);
		}

		// replacing right
		if (rightParent != null) {
			rightParent.replace(right, left);
		}

		// replace left
		if (leftParent != null) {
			leftParent.replace(copy, right);
		}
	}

	public final void balance(ICondition start) {
		Node parent = start.getParent();
		if (parent == null) {
			return;
		}

		Node child = parent;
		// side 1 means the walk arrived from child 0, side 2 from child 1.
		int side = start == parent.get(0) ? 1 : 2;

		do {
			if (side == 1) {
                // A factor of 2 or more leads to a right rotation and -2 or less to a left one;
                // when the heavy child leans the opposite way it is rotated first, for example
                // parent factor 2 with child 0 at -1 gives rotateLeft on child 0 and then
                // rotateRight on the parent. Each branch breaks afterwards, even when a guard
                // blocked the rotation.
                if (parent.getBalanceFactor() >= 2) {
                    if (parent.get(0).getBalanceFactor() < 0) {
                        rotateLeft(parent.get(0));
                    }

                    rotateRight(parent);
                    break;
                } else if (parent.getBalanceFactor() <= -2) {
                    if (parent.get(1).getBalanceFactor() > 0) {
                        rotateRight(parent.get(1));
                    }

                    rotateLeft(parent);
                    break;
                }
            } else {
                if (parent.getBalanceFactor() <= -2) {
                    if (parent.get(1).getBalanceFactor() > 0) {
                        rotateRight(parent.get(1));
                    }

                    rotateLeft(parent);
                    break;
                } else if (parent.getBalanceFactor() >= 2) {
                    if (parent.get(0).getBalanceFactor() < 0) {
                        rotateLeft(parent.get(0));
                    }

                    rotateRight(parent);
                    break;
                }
            }

            if (parent.getBalanceFactor() >= 2 || parent.getBalanceFactor() <= -2) {
                break;
            }

            // No rotation here, so move one level up and recompute the side for the new parent.
            child = parent;
            parent = parent.parent;

			if (parent == null) {
				break;
			}

			side = parent.get(0) == child ? 1 : 2;
		} while (true);
	}

	/**
	 * Lifts child 0 into the node's place; the pivot's child 1 becomes the node's child 0, and a
	 * non-Node condition is left as is.
	 */
	private void rotateRight(ICondition condition) {

		if ((condition instanceof Node)) {

			Node node = (Node) condition;

			// An And whose child 0 is an Or or a trigger is not rotated, so that grouping stays
			// intact.
			if ((node instanceof And) && ((node.get(0) instanceof Or) || node.get(0).isTrigger())) {
				return;
			}

			ICondition pivot = node.get(0);
			Node parent = node.parent;

			if (pivot instanceof Node) {
				Node pivotNode = (Node) pivot;
				node.set(0, pivotNode.get(1));
				pivotNode.set(1, node);
			}

            if (parent == null) {
                root = pivot;
                // Clears the pivot's old parent link now that it is the root.
                root.setParent(null);
            } else {
                parent.replace(node, pivot);
            }
        }
    }

	/**
	 * Mirror of rotateRight, lifting child 1; the And guard inspects child 0 and child 1.
	 */
	private void rotateLeft(ICondition condition) {
		if ((condition instanceof Node)) {

			Node node = (Node) condition;

			if ((node instanceof And) && ((node.get(0) instanceof Or) || node.get(0).isTrigger()
					|| (node.get(1) instanceof Or) || node.get(1).isTrigger())) {
				return;
			}

			ICondition pivot = node.get(1);
			Node parent = node.parent;

			if (pivot instanceof Node) {
				Node pivotNode = (Node) pivot;
				node.set(1, pivotNode.get(0));
				pivotNode.set(0, node);
			}

            if (parent == null) {
                root = pivot;
                root.setParent(null);
            } else {
                parent.replace(node, pivot);
            }
		}
	}

	/**
	 * Removes a single element (node or leaf) from this tree
	 *
	 * @param root
	 * 		the subtree in which the element is searched
	 * @param element
	 * 		the element to remove which is either identified as a node or leaf of this tree;
	 * 		timers, time frames and elements that are not a child are rejected with a warning
	 */
    public final void removeChild(ICondition root, ICondition element) {
        // The element never changes inside the loop, so the loop ends only through a return, and
        // the warning below is reached only when the element fails this entry test.
        while (element != null && element.isChild() && !(element instanceof Timer) && !(element instanceof TimeFrame)) {
            // Removing the root element empties the whole tree.
            if (element == this.root) {
                this.root = null;
                return;
            }

            if (root == null) {
                return;
            }

            // Removing one child of a binary node lets the sibling take the parent's place; for
            // example removing b from And(a, b) under G replaces the And in G with a and
            // rebalances from a, or makes a the root when the And had no parent.
            if (element == root) {
                Node parent = root.getParent();

                if (parent == null) {
                    return;
                }

                final ICondition left = parent.get(0);
                final ICondition right = parent.get(1);
                final Node grandparent = parent.parent;

                if (element == right) {
                    if (grandparent == null) {
                        this.root = left;
                        this.root.setParent(null);
                        return;
                    }

                    grandparent.replace(parent, left);
                    balance(left);
                    return;
                }

                if (element == left) {
                    if (grandparent == null) {
                        this.root = right;
                        this.root.setParent(null);
                        return;
                    }

                    grandparent.replace(parent, right);
                    balance(right);
                }

                // The element matched neither child of its parent, so nothing is removed.
                return;
            }

            if (!(root instanceof Node)) {
                return;
            }

            Node node = (Node) root;
            // Searches child 0 recursively, then continues the loop with child 1 as the new
            // subtree.
            removeChild(node.get(0), element);
            root = node.get(1);
        }

        Log.w("Attempt to delete invalid argument: " + element);
    }

	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (o instanceof ConditionTree) {
			ConditionTree tree = (ConditionTree) o;
			// Two empty trees are equal; otherwise the roots decide.
			return isEmpty() && tree.isEmpty() || (root != null && root.equals(tree.root));
		}

		return false;
	}
}
