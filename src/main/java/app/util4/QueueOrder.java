package app.util4;

/** Order in which queued image loads are run. */
public enum QueueOrder {
	FIFO, LIFO
}
