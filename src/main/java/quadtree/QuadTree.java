/*
 * Indexes items by point inside a rectangle, so that range queries visit only the nodes that
 * overlap the range. A node keeps its items in a list until it holds more than MAX_ITEMS and is
 * shallower than MAX_DEPTH. It then splits into four quadrants and passes its items down, after
 * which only leaves hold items. add ignores items whose point lies outside the root bounds, and
 * query collects matches into a new list.
 */
package quadtree;

import geometry.Bounds;
import geometry.Point2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A simple point quad tree.
 */
public class QuadTree {
	/**
	 * A leaf splits when its 51st item arrives. At depth 40, leaves stop splitting and grow
	 * without limit.
	 */
	private final static int MAX_ITEMS = 50;
	private final static int MAX_DEPTH = 40;
	
	public interface Item {
		Point2 getPoint();
	}

	// the rectangular area this quadtree node represents
	private final Bounds bounds;

	// points inside the area
	private /* init lazy */List items;
	
	// four children of this tree, created once more than MAX_ITEMS points
	// are held and we are not at MAX_DEPTH
	private List children = null;

	private final int depth;

	public QuadTree(double minX, double maxX, double minY, double maxY) {
		this(new Bounds(minX, maxX, minY, maxY));
	}

	public QuadTree(Bounds b) {
		this(b, 0);
	}

	private QuadTree(double minX, double maxX, double minY, double maxY, int depth) {
		this(new Bounds(minX, maxX, minY, maxY), depth);
	}
	
	private QuadTree(Bounds b, int depth) {
		this.bounds = b;
		this.depth = depth;
	}

	/**
	 * A leaf lying wholly inside the range contributes every item without testing each point.
	 */
	private void collect(Bounds range, Collection result) {
		if (bounds.intersects(range)) {
			if (children != null) {
				for (final Object o : children) {
					final QuadTree ch = (QuadTree)o;
					ch.collect(range, result);
				}
			} else if (items != null) {
				if (range.contains(bounds)) {
					result.addAll(items);
				} else {
					for (Object itemObj : items) {
						Item item = (Item)itemObj;
						if (range.contains(item.getPoint())) {
							result.add(item);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Child order is low x/low y, high x/low y, low x/high y, high x/high y, which the index
	 * choice in insert relies on. items is nulled before reinsertion so that insert routes each
	 * item to a child. A child that receives all 51 items splits again in turn.
	 */
	private void split() {
		children = new ArrayList(4);
		children.add(new QuadTree(bounds.minX, bounds.midX, bounds.minY, bounds.midY, depth + 1));
		children.add(new QuadTree(bounds.midX, bounds.maxX, bounds.minY, bounds.midY, depth + 1));
		children.add(new QuadTree(bounds.minX, bounds.midX, bounds.midY, bounds.maxY, depth + 1));
		children.add(new QuadTree(bounds.midX, bounds.maxX, bounds.midY, bounds.maxY, depth + 1));

		List oldItems = this.items;
		this.items = null;

		for (final Object o : oldItems) {
			Item item = (Item)o;
			insert(item.getPoint().x, item.getPoint().y, item);
		}
	}

	/**
	 * Points on a midline go to the higher side: with midX 5, x = 5 goes to child 1 or 3.
	 */
	private void insert(double x, double y, Item item) {
		if (children != null) {
			// insert into the appropriate child
			
			if (y < bounds.midY) {
				if (x < bounds.midX) {
					((QuadTree) children.get(0)).insert(x, y, item);
				} else {
					((QuadTree) children.get(1)).insert(x, y, item);
				}
			} else {
				if (x < bounds.midX) {
					((QuadTree) children.get(2)).insert(x, y, item);
				} else {
					((QuadTree) children.get(3)).insert(x, y, item);
				}
			}
		} else {
			// insert here
			
			if (items == null) {
				this.items = new ArrayList();
			}
			
			items.add(item);
			
			if (this.items.size() > MAX_ITEMS && depth < MAX_DEPTH) {
				this.split();
			}
		}
	}

	public void add(Item item) {
		final Point2 point = item.getPoint();
		if (bounds.contains(point.x, point.y)) {
		   insert(point.x, point.y, item);
		}
	}
	
	/**
	 * Drops all children, so new items collect again in this node's own list.
	 */
	public void clear() {
		this.children = null;
		if (this.items != null) {
			this.items.clear();
		}
	}

	public Collection query(Bounds range) {
		final Collection arrayList = new ArrayList();
		collect(range, arrayList);
		return arrayList;
	}

}
