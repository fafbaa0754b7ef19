package app.format;

/**
 * The format a server response was parsed as.
 */
public enum CheckEvent
{
	XML,
	JSON,
}
