/*
 * Lists the request kinds a caller can pick, including raw, query and upload variants.
 */
package api

enum class HttpMethod {
    GET,
    POST,
    POST_RAW,
    POST_QUERY,
    PUT,
    PUT_RAW,
    DELETE,
    PATCH,
    UPLOAD,
    MULTI_UPLOAD,
}
