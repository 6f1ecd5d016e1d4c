package app.work

import report.ReportClient

/** The start-up report: the events waiting since the last run go out through the client. */
class ReportTask private constructor(private val client: ReportClient) {

    fun start(delaySeconds: Long) {
        client.send((delaySeconds * 1000).toInt())
    }

    class ReportBuilder {
        private var client: ReportClient? = null

        fun client(client: ReportClient) = apply { this.client = client }

        fun build() = ReportTask(requireNotNull(client))
    }
}
