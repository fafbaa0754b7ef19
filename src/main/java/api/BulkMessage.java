package api;

/**
 * One entry of a bulk message lookup.
 */
public class BulkMessage {
}
