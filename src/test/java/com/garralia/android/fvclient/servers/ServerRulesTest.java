package com.garralia.android.fvclient.servers;

import static org.junit.Assert.assertEquals;

import com.garralia.android.fvclient.fragment.main.SearchServersFragment;
import com.garralia.android.fvclient.fragment.main.ServerGroupsFragment;
import com.garralia.android.fvclient.model.FVModelCategory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.CategoryComparator;

/**
 * The rules the server screens rest on: how locations are indexed and ordered, and how a search
 * keyword ranks the servers.
 */
public class ServerRulesTest extends ServerScreens {
    private static FVModelCategory category(String code) {
        FVModelCategory category = new FVModelCategory();
        category.mCode = code;
        return category;
    }

    @Test
    public void locationsAreOrderedByTheFirstLetterOfTheirCodeThenByCode() {
        assertEquals("J", ServerGroupsFragment.getInitialLetter(category("jp")));
        assertEquals("#", ServerGroupsFragment.getInitialLetter(category("1x")));
        assertEquals("#", ServerGroupsFragment.getInitialLetter(category("")));

        // Letters in order, "#" last, and codes in order within a letter whatever their case.
        List<FVModelCategory> categories = new ArrayList<>(Arrays.asList(
                category("9z"), category("TYO"), category("bj"), category("BR"), category("AH")));
        Collections.sort(categories, new CategoryComparator(null));
        List<String> codes = new ArrayList<>();
        for (FVModelCategory c : categories) codes.add(c.mCode);
        assertEquals(Arrays.asList("AH", "bj", "BR", "TYO", "9z"), codes);
    }

    private void search(SearchServersFragment search, String keyword, List<String> expected) {
        search.keywordInput.setText(keyword);
        waitFor(() -> titles(search.resultAdapter).equals(expected));
    }

    @Test
    public void aKeywordRanksTitleMatchesBeforeMarkAndPlaceMatches() {
        openMain();
        ServerGroupsFragment groups = openFromHome();
        groups.searchLayout.performClick();
        SearchServersFragment search = current();
        // "a" is in the titles of Los Angeles and Osaka, and in Tokyo's mark "Fast". Within a tier
        // the servers that can be connected come first.
        search(search, "a", Arrays.asList("Los Angeles #1", "Osaka #1", "Tokyo #1"));
        // Place names are matched last; "#" and case do not matter, and an exact title comes first.
        search(search, "JAPAN", Arrays.asList("Tokyo #1", "Osaka #1"));
        search(search, "#tokyo #1", Collections.singletonList("Tokyo #1"));
        search(search, "streaming", Collections.singletonList("Los Angeles #1"));
    }
}
