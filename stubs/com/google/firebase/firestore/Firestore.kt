// Stand-in for Firebase's Cloud Firestore, working in memory: documents by path, queries, counts and snapshot Flows.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.Timestamp
import com.google.gson.Gson
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Date
import java.util.TreeMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class FirebaseFirestore internal constructor() {
    private val docs = TreeMap<String, Map<String, Any?>>()
    internal val changes = MutableStateFlow(0)

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    internal fun read(path: String) = synchronized(docs) { docs[path] }

    internal fun children(path: String) = synchronized(docs) {
        docs.filterKeys { it.startsWith("$path/") && it.indexOf('/', path.length + 1) < 0 }.toList()
    }

    internal fun write(path: String, data: Map<*, *>?, merge: Boolean): Task<Void> {
        synchronized(docs) {
            if (data == null) docs.remove(path) else {
                val doc = if (merge) docs[path].orEmpty().toMutableMap() else mutableMapOf()
                for ((k, v) in norm(data) as Map<*, *>) if (v === FieldValue.delete()) doc.remove(k) else doc[k.toString()] = v
                docs[path] = doc
            }
        }
        changes.update { it + 1 }
        return Tasks.forResult(null)
    }

    companion object {
        fun getInstance() = FirebaseApp.getInstance().firestore
    }
}

class FieldValue private constructor() {
    companion object {
        private val serverTimestamp = FieldValue()
        private val delete = FieldValue()
        /**
         * Here the value becomes the local clock's time when the write is normalised; Firestore
         * fills it in with the server's time.
         */
        fun serverTimestamp() = serverTimestamp
        fun delete() = delete
    }
}

class SetOptions private constructor() {
    companion object {
        fun merge() = SetOptions()
    }
}

enum class AggregateSource { SERVER }

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val max: Int = Int.MAX_VALUE
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?) = Query(db, path, filters + (field to norm(value)), orders, max)
    fun orderBy(field: String, direction: Direction) = Query(db, path, filters, orders + (field to direction), max)
    fun limit(limit: Long) = Query(db, path, filters, orders, limit.toInt())
    fun get(): Task<QuerySnapshot> = Tasks.forResult(run())
    fun count() = AggregateQuery(this)

    // Like Firestore: equality on present fields, ordering drops documents lacking the field, ties keep id order.
    internal fun run(): QuerySnapshot {
        var found = db.children(path).filter { (_, doc) ->
            filters.all { (f, v) -> f in doc && same(doc[f], v) } && orders.all { it.first in doc }
        }
        for ((f, dir) in orders.reversed()) {
            found = found.sortedWith { a, b -> compare(a.second[f], b.second[f]) * if (dir == Direction.DESCENDING) -1 else 1 }
        }
        return QuerySnapshot(found.take(max).map { DocumentSnapshot(DocumentReference(db, it.first), it.second) })
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    fun document(documentPath: String) = DocumentReference(db, "$path/$documentPath")
}

class DocumentReference internal constructor(internal val db: FirebaseFirestore, private val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(db, "$path/$collectionPath")
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(snapshot())
    fun set(data: Any): Task<Void> = db.write(path, toMap(data), merge = false)
    fun set(data: Any, options: SetOptions): Task<Void> = db.write(path, toMap(data), merge = true)
    fun delete(): Task<Void> = db.write(path, null, merge = false)

    /**
     * A missing document fails the update with IllegalStateException here; Firestore fails it with
     * a FirebaseFirestoreException of code NOT_FOUND.
     */
    fun update(data: Map<String, Any?>): Task<Void> =
        if (db.read(path) == null) Tasks.forException(IllegalStateException("NOT_FOUND: No document to update: $path"))
        else db.write(path, data, merge = true)

    internal fun snapshot() = DocumentSnapshot(this, db.read(path))
}

class DocumentSnapshot internal constructor(val reference: DocumentReference, internal val data: Map<String, Any?>?) {
    val id: String get() = reference.id

    fun exists() = data != null
    fun getString(field: String) = data?.get(field) as String?
    fun getBoolean(field: String) = data?.get(field) as Boolean?
    fun getLong(field: String) = (data?.get(field) as Number?)?.toLong()
    fun getTimestamp(field: String) = data?.get(field) as Timestamp?
    fun <T> toObject(valueType: Class<T>): T? = data?.let { mapTo(it, valueType) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()
    fun <T> toObjects(clazz: Class<T>): List<T> = documents.map { it.toObject(clazz)!! }
}

class AggregateQuery internal constructor(private val query: Query) {
    /**
     * The source is ignored and the count comes from running the query in memory; Firestore sends
     * SERVER counts to the backend.
     */
    fun get(source: AggregateSource): Task<AggregateQuerySnapshot> = Tasks.forResult(AggregateQuerySnapshot(query.run().documents.size.toLong()))
}

class AggregateQuerySnapshot internal constructor(val count: Long)

/**
 * Emits after any write in this database that changes this document's data; unlike Firestore's
 * listeners, it gives no metadata-only updates and never fails.
 */
fun DocumentReference.snapshots(): Flow<DocumentSnapshot> =
    db.changes.map { snapshot() }.distinctUntilChanged { a, b -> a.data == b.data }

fun Query.snapshots(): Flow<QuerySnapshot> =
    db.changes.map { run() }.distinctUntilChanged { a, b -> a.documents.map { it.id to it.data } == b.documents.map { it.id to it.data } }

private val gson = Gson()

private fun fieldsOf(type: Class<*>): List<Field> =
    type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }.onEach { it.isAccessible = true }

// Maps and objects (their fields by name) become stored values: whole numbers Long, Date Timestamp, serverTimestamp now.
private fun norm(v: Any?): Any? = when (v) {
    null, is String, is Boolean, is Long, is Double, is Timestamp -> v
    is Int, is Short, is Byte -> (v as Number).toLong()
    is Float -> v.toDouble()
    is Date -> Timestamp(v)
    is Enum<*> -> v.name
    is FieldValue -> if (v === FieldValue.serverTimestamp()) Timestamp(Date()) else v
    is List<*> -> v.map(::norm)
    is Map<*, *> -> v.entries.associate { it.key.toString() to norm(it.value) }
    else -> norm(toMap(v))
}

private fun toMap(o: Any): Map<*, *> = o as? Map<*, *> ?: fieldsOf(o.javaClass).associate { it.name to it.get(o) }

private fun <T> mapTo(data: Map<String, Any?>, type: Class<T>): T {
    val o = type.getDeclaredConstructor().newInstance()
    for (f in fieldsOf(type)) {
        if (f.name !in data) continue
        val v = data[f.name]
        val x = when {
            v !is Timestamp -> gson.fromJson<Any?>(gson.toJsonTree(v), f.genericType)
            f.type == Date::class.java -> v.toDate()
            f.type == Long::class.javaPrimitiveType || f.type == Long::class.javaObjectType -> v.toDate().time
            else -> v
        }
        if (x != null || !f.type.isPrimitive) f.set(o, x)
    }
    return o
}

private fun same(a: Any?, b: Any?) = if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b

private fun rank(v: Any?) = when (v) { null -> 0; is Boolean -> 1; is Number -> 2; is Timestamp -> 3; is String -> 4; else -> 5 }

private fun compare(a: Any?, b: Any?): Int = when {
    rank(a) != rank(b) -> rank(a).compareTo(rank(b))
    a is Boolean -> a.compareTo(b as Boolean)
    a is Number -> a.toDouble().compareTo((b as Number).toDouble())
    a is Timestamp -> a.compareTo(b as Timestamp)
    a is String -> a.compareTo(b as String)
    else -> 0
}
