/*
 * Extension helpers that cast a KClass to kotlin-reflect's internal KClassImpl to read member and
 * constructor descriptors directly; any other KClass implementation throws ClassCastException.
 */
package app.reflect

import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.internal.KCallableImpl
import kotlin.reflect.jvm.internal.KClassImpl
import kotlin.reflect.jvm.internal.KFunctionImpl
import org.jetbrains.kotlin.descriptors.ConstructorDescriptor

/**
 * Keeps only one-receiver properties that have no extension receiver.
 */
fun KClass<*>.nonExtensionMembers(): Collection<KCallableImpl<*>> = (this as KClassImpl<*>).data().allMembers.filter { hasNoExtensionReceiver(it) && it is KProperty1<*, *> }

/**
 * Returns null when no constructor descriptor is marked primary.
 */
fun KClass<*>.primaryConstructor(): KFunction<*>? = (this as KClassImpl<*>).constructors.firstOrNull { ((it as KFunctionImpl).descriptor as ConstructorDescriptor).isPrimary }

private fun hasNoExtensionReceiver(member: KCallableImpl<*>) = !hasExtensionReceiver(member)

private fun hasExtensionReceiver(member: KCallableImpl<*>) = member.descriptor.extensionReceiverParameter != null
