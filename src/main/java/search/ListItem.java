package search;

/**
 * A result row of the search screen: a song or a set.
 */
public interface ListItem {

    boolean isMusic();
}
