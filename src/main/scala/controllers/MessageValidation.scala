package controllers

import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json, Reads}

object MessageValidation {

  /**
   * Answers what the message gives, once read; a message that does not validate is logged and answered {"error": 400}.
   */
  def validated[T](message: JsValue, reads: Reads[T], action: String)(answer: T => JsValue)(implicit logUtil: LogUtil): String =
    message.validate[T](reads).fold(
      error => {
        logUtil.error(s"Error validate Json to $action :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      input => answer(input).toString)
}
