package app.collection

import java.util.concurrent.CopyOnWriteArraySet

/** A set read from many threads and rarely written (activity-name filters). */
class TagSet<E> : CopyOnWriteArraySet<E>()
