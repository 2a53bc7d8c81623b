/*
 * Thrown when a registry key already exists; exposes the key.
 */
package com.valrenia.stdlib

class RegistryKeyAlreadyExistsException(
    val key: String,
) : RuntimeException("NativeImplWithoutRuntimePlugin registry key[$key] already exists")
