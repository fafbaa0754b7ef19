package api;

/**
 * A group answer of the profile API.
 */
public class GroupSummary {
}
