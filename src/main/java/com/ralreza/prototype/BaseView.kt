/*
 * Marker type for views, parameterized by the presenter they pair with.
 */
package com.ralreza.prototype

interface BaseView<in T>
