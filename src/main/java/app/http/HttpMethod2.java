/*
 * Request methods accepted by WebServiceClient.request and send.
 */
package app.http;

public enum HttpMethod2
{
	POST,
	GET,
	DELETE,
	PUT,
}
