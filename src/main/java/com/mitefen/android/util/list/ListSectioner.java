package com.mitefen.android.util.list;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ListSectioner<T extends Parcelable> {

	public final ArrayList<Section<T>> sections = new ArrayList<>();
	public final ArrayList<T> items;
	public final SectionTitleGenerator<T> sectionTitleGenerator;
	public final Comparator<T> itemComparator;

	public ListSectioner(ArrayList<T> items, Comparator<T> itemComparator, Comparator<Section<T>> sectionComparator, SectionTitleGenerator<T> sectionTitleGenerator) {
		this.items = items;
		this.itemComparator = itemComparator;
		this.sectionTitleGenerator = sectionTitleGenerator;

		// Items are grouped first, then sorted inside each section, and only then are the sections
		// ordered.
		sortItemsIntoSections();
		sortSectionItems();
		// A null comparator falls back to Section.compareTo by firstPosition. That is 0 for new
		// sections, so the stable sort keeps first-seen order.
		Collections.sort(sections, sectionComparator);
	}

	/**
	 * Sorts the items inside each section
	 */
	public final void sortSectionItems() {
		for (Section<T> section : sections) {
			Collections.sort(section.getItems(), itemComparator);
		}
	}

	/**
	 * @return section list
	 */
	public ArrayList<Section<T>> getSections() {
		return sections;
	}

	/**
	 * Puts every item into the section matching its title
	 */
	public final void sortItemsIntoSections() {
		// Null items leaves sections empty.
		if (items == null) {
			return;
		}

		// Loop through all items
		for (T item : items) {
			Section<T> section = findOrCreateSection(item);
			section.addItem(item);
		}
	}

	/**
	 * @param item item to find a section for
	 * @return the existing section with the item's title, or a newly added one
	 */
	public final Section<T> findOrCreateSection(T item) {

		// try to find the section
		for (Section<T> section : sections) {
			// Titles match case-insensitively, and the first item seen for a title sets the
			// section's capitalization. Each item scans every existing section.
			if (section.getTitle().toString().equalsIgnoreCase(sectionTitleGenerator.getTitle(item))) {
				return section;
			}
		}

		// Otherwise create it and return it
		final Section<T> section = new Section<>(sectionTitleGenerator.getTitle(item));
		sections.add(section);
		return section;
	}

	/**
	 * SectionTitleGenerator
	 * @param <T>
	 */
	public interface SectionTitleGenerator<T extends Parcelable> {
		String getTitle(T item);
	}
}
