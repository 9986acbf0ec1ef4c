/*
 * Keeps reusable instances in a last-in, first-out array stack: acquire pops and clears the top
 * slot, while release and tryRelease push until the array fills.
 */
package pool

class ObjectPool<T : Any> {
    private val type: Int
    private val items: Array<Any?>
    /**
     * Number of occupied slots; the top item sits at size - 1.
     */
    private var size: Int = 0
    
    // Constructor for type 0: fixed size
    constructor(maxSize: Int) {
        this.type = 0
        require(maxSize > 0) { "The max pool size must be > 0" }
        this.items = arrayOfNulls(maxSize)
        this.size = 0
    }
    
    // Constructor for type 1: 256 slots
    constructor() {
        this.type = 1
        this.items = arrayOfNulls(256)
        this.size = 0
    }
    
    @Suppress("UNCHECKED_CAST")
    fun acquire(): T? {
        if (size > 0) {
            // Type 0 rejects a null slot before the pool is changed
            val item = if (type == 0) items[size - 1] as T else items[size - 1] as T?
            size--
            items[size] = null
            return item
        }
        return null
    }
    
    fun release(instance: T?) {
        // A full pool drops the instance silently, and a null instance still takes a slot.
        if (size < items.size) {
            items[size] = instance
            size++
        }
    }
    
    fun tryRelease(instance: T): Boolean {
        var i = 0
        val s = size
        // An identity scan over the occupied slots makes a double release throw; its cost grows
        // with size.
        while (i < s) {
            if (items[i] === instance) {
                throw IllegalStateException("Already in the pool!")
            }
            i++
        }
        
        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }
        // Full pool, so the instance is not stored.
        return false
    }
}
