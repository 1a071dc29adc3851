package com.ralreza.prototype.exception

/**
 * A reply whose code the caller does not accept; the message is the server's.
 */
class ResponseException(val code: Int, msg: String?) : Exception(msg)
