package multitype

/**
 * Supplies the item providers that a multi-type adapter registers when it is built.
 */
interface ProviderSource<T, P> {
    fun listItemProvider(): List<P>
}
