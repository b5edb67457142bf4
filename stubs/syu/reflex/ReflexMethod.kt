// Stand-in for the maker's reflection helper: calls a public method by name on a target.
package syu.reflex

open class ReflexMethod<T>(private val name: String) {
    private var target: Any? = null
    private var params: Array<out Any?> = emptyArray()

    fun target(target: Any?) = apply { this.target = target }

    fun params(vararg params: Any?) = apply { this.params = params }

    /** The method's result; null when there is no target or no such method. */
    @Suppress("UNCHECKED_CAST")
    fun call(): T? {
        val t = target ?: return null
        val method = t.javaClass.methods.firstOrNull { it.name == name && it.parameterCount == params.size }
            ?: return null
        return method.invoke(t, *params) as T?
    }
}
