package com.veltanix.smarthome.commons.utils.loopdetection;

import com.google.common.base.Preconditions;
import com.google.common.graph.Graph;
import com.google.common.graph.Graphs;
import com.google.common.graph.MutableNetwork;
import com.google.common.graph.NetworkBuilder;
import com.veltanix.smarthome.commons.models.Area;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityVisitor;
import com.veltanix.smarthome.commons.models.Group;
import com.veltanix.smarthome.commons.models.Rule;
import com.veltanix.smarthome.commons.models.Scene;
import com.veltanix.smarthome.commons.models.Zone;
import com.veltanix.smarthome.commons.models.actions.IAction;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.ICondition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.Device;
import com.veltanix.smarthome.commons.models.devices._433.Dimmer;
import com.veltanix.smarthome.commons.models.devices._433.Switch;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLight;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeLightGroup;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * Collects all entities and converts them to a directed graph. Creates paths between relevant conditions (on/ off)
 * to actions that can influence these conditions. For 433 switches: on/ off - turn on/ off. For 433 dimmers/ lights:
 * on/ off - dim level 1/ 0, plus the switch paths. For Zigbee lights: on - turn on + dim level 0, off - turn off.
 * For Zigbee light groups: group actions - the corresponding actions of their lights.
 * For rules and scenes: triggers - play action - their actions.
 */
public final class EntityGraph {

    /**
     * The collector operation in use.
     */
    private final class AddOperation implements EntityVisitor {

        /**
         * {@inheritDoc}
         */
        @Override
        public final void visit(Device device) {
            // Device types not listed add nothing to the graph.
            switch (device.getDeviceType()) {
                case SWITCH:
                    add((Switch) device);
                    break;

                case DIMMER:
                case LIGHT:
                    // This cast requires every LIGHT device to be a Dimmer.
                    add((Dimmer) device);
                    break;

                case ZIGBEE_LIGHT:
                case ZIGBEE_RGB:
                case ZIGBEE_TUNABLE:
                case ZIGBEE_DIMMER:
                case ZIGBEE_SWITCH:
                    // All five Zigbee types share the ZigbeeLight mapping, with condition index 3.
                    add((ZigbeeLight) device);
                    break;

                default:
                    break;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void visit(Rule rule) {
            //Rule's actions must be connected to the play action.
            final IAction play = rule.actionFactory.play();
            final Collection<IAction> actions = rule.getActions();
            final Collection<ICondition> triggers = rule.getTriggers();
            final Node playNode = new Node(play);

            // A rule without triggers still gets its play node, so that node can serve as a start
            // node.
            if (triggers.isEmpty()) {
                network.addNode(playNode);
            } else {
                //Each trigger is approached separately.
                for (ICondition trigger : triggers) {
                    // The graph keys nodes by equality, so this trigger joins any equal condition
                    // node added for a device. Only through that shared node can an action reach
                    // this rule.
                    final Node triggerNode = new Node(trigger);
                    network.addEdge(triggerNode, playNode, new Edge());
                }
            }

            // Rule actions hang off the play action. A play action in another rule or scene leads
            // here when its node is equal.
            addActions(play, actions);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void visit(Scene scene) {
            //Scene's actions must be connected to the play action.
            final IAction play = scene.actionFactory.play();
            final Collection<IAction> actions = scene.getActions();

            // A scene has no triggers, so it is reached only through a node equal to its play
            // action.
            addActions(play, actions);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void visit(Group group) {
            // Other group types add nothing.
            if (group instanceof ZigbeeLightGroup) {
                final ZigbeeLightGroup g = (ZigbeeLightGroup) group;
                final Node on = new Node(g.actionFactory.turnOn());
                final Node off = new Node(g.actionFactory.turnOff());
                final Node dim = new Node(g.actionFactory.dim(0));

                // Only ZigbeeLight members are linked. Zigbee actions compare by entity and index
                // only, so dim(0) here stands for a dim of any level.
                for (ZigbeeLight light : com.veltanix.smarthome.commons.utils.Collections.findAll(Collections.unmodifiableList(g.devices), ZigbeeLight.class)) {
                    final Node onLight = new Node(light.actionFactory.turnOn());
                    final Node offLight = new Node(light.actionFactory.turnOff());
                    final Node dimLight = new Node(light.actionFactory.dim(0));

                    // Each group action points to the same action on every member light.
                    network.addEdge(on, onLight, new Edge());
                    network.addEdge(off, offLight, new Edge());
                    network.addEdge(dim, dimLight, new Edge());
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void visit(Zone zone) {}

        /**
         * {@inheritDoc}
         */
        @Override
        public final void visit(Area area) {}
    }

    /**
     * Traversible network of all entities, conditions and actions converted into a graph representation.
     */
    MutableNetwork<Node, Edge> network;

    public EntityGraph(Collection<Entity> entities) {
        // Parallel edges keep separate paths for the same pair of nodes, for example one action
        // listed twice. Loop.getDelay picks the smallest of them. Self-loops keep an action whose
        // node points back to itself.
        this.network = NetworkBuilder.directed().allowsParallelEdges(true).allowsSelfLoops(true).build();
        addAll(entities);
    }

    /**
     * Retains only the subgraph containing the specified node and all nodes reachable from this node.
     *
     * @param node the node to start from.
     */
    public final void retainReachable(Node node) {
        final Graph<Node> graph = network.asGraph();
        final Set<Node> reachable = new LinkedHashSet<>();
        final Queue<Node> queue = new ArrayDeque<>();

        // Throws IllegalArgumentException when the node is not in the network.
        Preconditions.checkArgument(graph.nodes().contains(node), "Node %s is not an element of this graph.", node);

        reachable.add(node);
        queue.add(node);

        //Breadth-first search.
        while (!queue.isEmpty()) {
            for (Node neighbor : graph.successors(queue.remove())) {
                // The add returns false for nodes already seen, so each node is queued at most
                // once and cycles end the search.
                if (reachable.add(neighbor)) {
                    queue.add(neighbor);
                }
            }
        }

        // The field is replaced by a new network holding only reachable nodes and every edge among
        // them, including parallel edges.
        network = Graphs.inducedSubgraph(network, Collections.unmodifiableSet(reachable));
    }

    /**
     * Finds stand-alone subgraphs, i.e. strongly connected components.
     *
     * @return all islands.
     */
    final Set<MutableNetwork<Node, Edge>> getIslands() {
        final Set<Set<Node>> components = com.veltanix.smarthome.commons.utils.graphs.Graphs.findStronglyConnectedComponents(network);
        final Set<MutableNetwork<Node, Edge>> islands = new HashSet<>();

        for (Set<Node> component : components) {
            // Each component becomes its own network with all edges between its nodes.
            islands.add(Graphs.inducedSubgraph(network, component));
        }

        return islands;
    }

    /**
     * Converts and stores several entities into their graph representation.
     *
     * @param entities all entities to add.
     */
    private void addAll(Collection<Entity> entities) {
        for (Entity entity : entities) {
            entity.accept(new AddOperation());
        }
    }

    /**
     * Converts and stores a switch into its graph representation.
     *
     * @param s the switch to add.
     */
    final void add(Switch s) {
        //On/ off - turn on/ off.
        final Condition onCondition = new Condition(s, 0, RelationalOperator.EQUAL, Switch.VALUE_ON);
        onCondition.trigger = true;
        final Node on = new Node(onCondition);
        final Condition offCondition = new Condition(s, 0, RelationalOperator.EQUAL, Switch.VALUE_OFF);
        offCondition.trigger = true;
        final Node off = new Node(offCondition);
        final Node turnOn = new Node(s.actions().turnOn());
        final Node turnOff = new Node(s.actions().turnOff());

        // Edges run from an action to the condition it causes. Rules add condition → play →
        // action, so a cycle reads action → condition → play → action.
        network.addEdge(turnOn, on, new Edge());
        network.addEdge(turnOff, off, new Edge());
    }

    /**
     * Converts and stores a dimmer/ light into its graph representation.
     *
     * @param dimmer the dimmer/ light to add.
     */
    private void add(Dimmer dimmer) {
        //On/ off - dim level 1/ 0.
        final Condition onCondition = new Condition(dimmer, 0, RelationalOperator.EQUAL, Dimmer.VALUE_ON);
        onCondition.trigger = true;
        final Node on = new Node(onCondition);
        final Condition offCondition = new Condition(dimmer, 0, RelationalOperator.EQUAL, Dimmer.VALUE_OFF);
        offCondition.trigger = true;
        final Node off = new Node(offCondition);
        // 433 dimmer actions compare by value 0 versus 1..15. So dim(0) stands for every off
        // action and dim(1) for every on level; dim(7), for example, equals the dim(1) node.
        final Node turnOff = new Node(dimmer.actionFactory.dim(0));
        final Node turnOn = new Node(dimmer.actionFactory.dim(1));

        network.addEdge(turnOff, off, new Edge());
        // The switch nodes added next also let plain turn on/off actions reach this dimmer.
        network.addEdge(turnOn, on, new Edge());

        //On/ off - turn on/ off as a switch.
        add((Switch) dimmer);
    }

    /**
     * Converts and stores a Zigbee light into its graph representation.
     *
     * @param light the light to add.
     */
    private void add(ZigbeeLight light) {
        //On - turn on + dim level 0, off - turn off.
        final Condition onCondition = new Condition(light, 3, RelationalOperator.EQUAL, ZigbeeLight.VALUE_ON);
        onCondition.trigger = true;
        final Node on = new Node(onCondition);
        final Condition offCondition = new Condition(light, 3, RelationalOperator.EQUAL, ZigbeeLight.VALUE_OFF);
        offCondition.trigger = true;
        final Node off = new Node(offCondition);
        final Node turnOn = new Node(light.actionFactory.turnOn());
        final Node turnOff = new Node(light.actionFactory.turnOff());
        final Node dim = new Node(light.actionFactory.dim(0));

        network.addEdge(turnOn, on, new Edge());
        // Any dim action leads to the on condition, because dim(0) equals every dim level of this
        // light.
        network.addEdge(dim, on, new Edge());
        network.addEdge(turnOff, off, new Edge());
    }

    /**
     * Connects the given action to all dependent actions.
     *
     * @param play the source action.
     * @param actions all dependent actions to collect.
     */
    final void addActions(IAction play, Collection<IAction> actions) {
        final Node source = new Node(play);

        //Add the source node.
        if (actions.isEmpty()) {
            // With no actions the source node is still added, so it can serve as a start node.
            network.addNode(source);

            return;
        }

        // The path is copied into each Edge, so every edge keeps its own snapshot.
        final List<IAction> path = new LinkedList<>();

        //Each edge carries the actions preceding its target, most recent first.
        for (IAction a : actions) {
            final Node target = new Node(a);

            network.addEdge(source, target, new Edge(path));
            // For actions [a, b, c] the edges are play→a with [], play→b with [a], and play→c with
            // [b, a]. Delays before a target thus count on its edge.
            path.add(0, a);
        }
    }
}
