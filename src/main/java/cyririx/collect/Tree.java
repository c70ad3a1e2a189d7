/*
 * A generic tree holding one root node; each node links to its parent and its children.
 */
package cyririx.collect;

import java.util.ArrayList;
import java.util.List;

/**
 * tree object data structure
 * 
 *
 */
public class Tree<T> {

	    public static class Node<T> {
	        public T           value;
	        public Node<T>     parent;
	        public List<Node<T>> children;
	    }

	    public Node<T> root;

	    public Tree(T id) {
	        // The root starts with no parent and an empty child list.
	        root = new Node<T>();
	        root.value = id;
	        root.children = new ArrayList<Node<T>>();
	    }
}
