// Stand-in for the maker's reflection helper under its other package name: the same class as syu.reflex.
package qin.reflex

typealias ReflexMethod<T> = syu.reflex.ReflexMethod<T>
