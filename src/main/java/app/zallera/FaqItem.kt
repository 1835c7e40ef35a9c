package app.zallera

// FAQ 数据结构
data class FaqItem(
    val keywords: List<String>,
    val question: String,
    val answer: String
)
