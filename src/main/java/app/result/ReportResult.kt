package app.result

/** What an attribution report gave: a code (-1 when nothing was reported), a time and any data. */
class ReportResult(val code: Long, val time: Long, val data: Any?)
