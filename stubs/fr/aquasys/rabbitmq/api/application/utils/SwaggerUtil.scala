// Stand-in: small working replacement of the maker's fr.aquasys.rabbitmq library (swagger documentation of routes).
package fr.aquasys.rabbitmq.api.application.utils

import play.api.libs.json.Reads

object SwaggerUtil {
  object SwaggerReads {
    def fromAnnotatedCaseClass[T]()(implicit reads: Reads[T]): Reads[T] = reads
  }

  case class SwaggerResponse[T]()(implicit manifest: Manifest[T]) {
    val typeName: String = manifest.toString
  }
}
