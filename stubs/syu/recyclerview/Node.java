// Stand-in for the maker's recycler view library: one row of a NodeAdapter, holding its data.
package syu.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class Node<T> {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** The row's layout id. */
    public abstract int getViewType();

    public void onBindViewHolder(ViewHolder holder) {
    }

    public void onClick(RecyclerView.ViewHolder holder, int position) {
    }

    /** Called with the adapter's mTag. */
    public void onClick(RecyclerView.ViewHolder holder, int position, Object tag) {
        onClick(holder, position);
    }

    public boolean onLongClick(RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    /** Nodes of a top-level class for the list, reusing an old node that holds equal data. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<Node> createNodes(List<?> list, Class<? extends Node> nodeClass, List<Node> oldNodes) {
        List<Node> nodes = new ArrayList<>();
        for (Object item : list) {
            Node node = null;
            for (Node old : oldNodes) {
                if (old.getClass() == nodeClass && Objects.equals(old.getData(), item)) node = old;
            }
            if (node == null) node = newNode(nodeClass, null);
            node.setData(item);
            nodes.add(node);
        }
        return nodes;
    }

    /** Nodes of an inner class, made with the outer instance. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<Node> createNodesWithAdapter(List<?> list, Class<? extends Node> nodeClass, NodeAdapter adapter, Object outer) {
        List<Node> nodes = new ArrayList<>();
        for (Object item : list) {
            Node node = newNode(nodeClass, outer);
            node.setData(item);
            nodes.add(node);
        }
        return nodes;
    }

    @SuppressWarnings("rawtypes")
    private static Node newNode(Class<? extends Node> nodeClass, Object outer) {
        try {
            for (Constructor<?> c : nodeClass.getDeclaredConstructors()) {
                Class<?>[] params = c.getParameterTypes();
                if (outer == null ? params.length == 0 : params.length == 1 && params[0].isInstance(outer)) {
                    c.setAccessible(true);
                    return (Node) (outer == null ? c.newInstance() : c.newInstance(outer));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(nodeClass + " has no constructor for " + outer);
    }
}
