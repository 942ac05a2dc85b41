/*
 * Single-method listener through which a picker hands its chosen value of type T back.
 */
package sort

interface SortCallback<T> {
    fun onResult(result: T)
}
