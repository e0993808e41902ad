/*
 * Folds a list of query predicates into one predicate joined by a single operator and appends it
 * to a target list. The source list is consumed: every element is removed while the chain is
 * built.
 */
package com.mitefen.android.util.database;

import com.mitefen.android.myrecipes.model.database.CompoundPredicate;
import com.mitefen.android.myrecipes.model.database.Predicate;

import java.util.List;

public class DatabaseUtils {

    /**
     * A null or empty input list leaves the target list unchanged. Otherwise the input list is
     * empty afterwards.
     */
    public static void aggregatePredicatesIntoSingleList(List<Predicate> predicatesList, List<Predicate> predicatesToAdd, String operator) {
        if (predicatesToAdd != null && !predicatesToAdd.isEmpty()) {
            Predicate compoundedPredicates = compoundPredicates(predicatesToAdd, operator);
            if (compoundedPredicates != null) {
                predicatesList.add(compoundedPredicates);
            }
        }
    }

    /**
     * Builds a left-nested chain, so a, b and c become ((a op b) op c). A single element is
     * returned unwrapped, and an empty list throws IndexOutOfBoundsException at remove(0).
     */
    public static Predicate compoundPredicates(List<Predicate> predicates, String operator) {
        if (predicates.size() == 1) {
            return predicates.remove(0);
        }

        CompoundPredicate compoundPredicate = new CompoundPredicate(predicates.remove(0), operator, predicates.remove(0));
        while (!predicates.isEmpty()) {
            compoundPredicate = new CompoundPredicate(compoundPredicate, operator, predicates.remove(0));
        }

        return compoundPredicate;
    }
}
