// Replacement for the outside annotations engine's AnnHistory: the list of annotation changes (an ArrayList at runtime).
package belvira.annotations.engine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

public class AnnHistory {
	private final ArrayList<AnnHistoryItem> _items = new ArrayList<AnnHistoryItem>();

	public AnnHistory() {
	}

	public List<AnnHistoryItem> getItems() {
		return _items;
	}

	/**
	 * Adds an item with the page numbers that change from oldContainers to newContainers: those of the new containers
	 * that differ from the old container of their page, or, when newContainers is null (all removed), those of the old.
	 */
	public void append(AnnContainer[] oldContainers, AnnContainer[] newContainers) {
		AnnCodecs codecs = new AnnCodecs();
		TreeSet<Integer> changed = new TreeSet<Integer>();
		if (newContainers == null) {
			if (oldContainers != null) {
				for (AnnContainer container : oldContainers) {
					if (container != null) {
						changed.add(container.getPageNumber());
					}
				}
			}
		} else {
			for (AnnContainer container : newContainers) {
				if (container == null) {
					continue;
				}
				AnnContainer old = find(oldContainers, container.getPageNumber());
				String oldData = old != null ? codecs.save(old, AnnFormat.ANNOTATIONS, null, 0) : null;
				if (!Objects.equals(oldData, codecs.save(container, AnnFormat.ANNOTATIONS, null, 0))) {
					changed.add(container.getPageNumber());
				}
			}
		}
		int[] pageNumbers = new int[changed.size()];
		int index = 0;
		for (int pageNumber : changed) {
			pageNumbers[index++] = pageNumber;
		}
		_items.add(new AnnHistoryItem(pageNumbers, new Date()));
	}

	private static AnnContainer find(AnnContainer[] containers, int pageNumber) {
		if (containers != null) {
			for (AnnContainer container : containers) {
				if (container != null && container.getPageNumber() == pageNumber) {
					return container;
				}
			}
		}
		return null;
	}
}
