package quamerex.activities;

/**
 * A jigsaw page (type 6): each piece is dragged onto the place whose source_id lists it, with the
 * same interactions, completion and broadcasts as a sorting page.
 */
public class JigsawActivity extends SortingActivity {
}
