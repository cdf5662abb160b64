/*
 * Stand-in for the feedback SDK's feedbackmodel.FeedbackItem: one item of personal information
 * that a feedback request carries, with its content.
 */
package feedbackmodel

sealed class FeedbackItem(val content: String) {
    class OpenId(content: String) : FeedbackItem(content)
    class Brand(content: String) : FeedbackItem(content)
    class Model(content: String) : FeedbackItem(content)
    class Os(content: String) : FeedbackItem(content)
    class Contact(content: String) : FeedbackItem(content)
    class Log(content: String) : FeedbackItem(content)
    class Statistics(content: String) : FeedbackItem(content)
    class Feedback(content: String) : FeedbackItem(content)
}
