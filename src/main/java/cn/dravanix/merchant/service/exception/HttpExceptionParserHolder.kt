/*
 * A single global object that forwards every parse call to its private parser, which starts as
 * HttpExceptionParser.DEFAULT_PARSER.
 */
package cn.dravanix.merchant.service.exception

/**
 * ClassName       HttpExceptionParserHolder
 * Description     角色 HTTP异常解析
 */
object HttpExceptionParserHolder : HttpExceptionParser {
    private var parser: HttpExceptionParser = HttpExceptionParser.DEFAULT_PARSER
    override fun parse(throwable: Throwable): String = parser.parse(throwable)
}
