/*
 * Collects small stand-alone top-level helpers, which the JvmName annotation exposes to Java as
 * one class named Helpers. Most build strings by appending to a StringBuilder and return either
 * the builder, so callers can keep appending, or its finished text. Others do integer, floating
 * and unsigned arithmetic, put fresh lists into maps, and apply lambdas to elements of unsigned
 * arrays. The Android helpers resolve colours, register broadcast receivers, unwrap binders from
 * parcels and build Paint objects. No state is shared; createStrokePaint is the only helper that
 * calls another one here.
 */
@file:JvmName("Helpers")

package app.text.util

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PathEffect
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import app.color.ShadedColor
import app.color.SolidColor
import app.core.util.Logger

import com.google.android.gms.dynamic.IObjectWrapper

import org.xmlpull.v1.XmlPullParser

import java.util.Arrays
import java.util.Collections

/**
 * The leading empty string does not change the result: "a", "b", "c" and "d" give "abcd".
 */
fun concat4(first: String, second: String, third: String, fourth: String): String {
    return "" + first + second + third + fourth
}

/**
 * The caller's builder is changed in place, so the returned text includes what it held before: a
 * builder holding "n=" with 5 and "px" returns "n=5px".
 */
fun appendIntAndText(builder: StringBuilder, value: Int, text: String): String {
    builder.append(value)
    builder.append(text)
    return builder.toString()
}

fun appendTwo(builder: StringBuilder, first: String, second: String): String {
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

fun appendThree(builder: StringBuilder, first: String, second: String, third: String): String {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    return builder.toString()
}

fun appendFour(builder: StringBuilder, first: String, second: String, third: String, fourth: String): String {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
    return builder.toString()
}

/**
 * positionDescription is the parser's own description of where it is in the input, so text reads
 * as a note on that position.
 */
fun appendParserPosition(parser: XmlPullParser, builder: StringBuilder, text: String): String {
    builder.append(parser.positionDescription)
    builder.append(text)
    return builder.toString()
}

/**
 * Only the first count arguments reach String.format. A count above args.size pads with nulls, and
 * a negative count throws. Example: args [1, 2, 3], count 2 and "%d-%d" give "1-2".
 */
fun formatChecked(args: Array<Any?>, count: Int, format: String, label: String): String {
    return String.format(format, *Arrays.copyOf(args, count))
}

/**
 * capacity only sizes the first buffer, and longer text still fits. The builder is returned
 * unfinished.
 */
fun newBuilderWithInts(capacity: Int, text1: String, number1: Int, text2: String, number2: Int): StringBuilder {
    val builder = StringBuilder(capacity)
    builder.append(text1)
    builder.append(number1)
    builder.append(text2)
    builder.append(number2)
    return builder
}

/**
 * Multiplying before dividing keeps precision, and Int division truncates toward zero: value 7,
 * factor 3, divisor 2 and offset 1 give 21 / 2 = 10, then 11. A zero divisor throws
 * ArithmeticException, and the product can overflow silently.
 */
fun scaleAndOffset(value: Int, factor: Int, divisor: Int, offset: Int): Int {
    return (value * factor) / divisor + offset
}

fun newBuilderWithLong(capacity: Int, text1: String, number: Long, text2: String): StringBuilder {
    val builder = StringBuilder(capacity)
    builder.append(text1)
    builder.append(number)
    builder.append(text2)
    return builder
}

fun newBuilderOf(text: String): StringBuilder {
    return StringBuilder().append(text)
}

fun newBuilderWithInt(text1: String, number: Int, text2: String): StringBuilder {
    val builder = StringBuilder()
    builder.append(text1)
    builder.append(number)
    builder.append(text2)
    return builder
}

fun newBuilderWithTwoInts(text1: String, number1: Int, text2: String, number2: Int, text3: String): StringBuilder {
    val builder = StringBuilder()
    builder.append(text1)
    builder.append(number1)
    builder.append(text2)
    builder.append(number2)
    builder.append(text3)
    return builder
}

fun newBuilderOfPair(first: String, second: String): StringBuilder {
    val builder = StringBuilder()
    builder.append(first)
    builder.append(second)
    return builder
}

fun newBuilderOfTriple(first: String, second: String, third: String): StringBuilder {
    val builder = StringBuilder()
    builder.append(first)
    builder.append(second)
    builder.append(third)
    return builder
}

fun newBuilderOfFive(first: String, second: String, third: String, fourth: String, fifth: String): StringBuilder {
    val builder = StringBuilder()
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
    builder.append(fifth)
    return builder
}

/**
 * Any list already under key is replaced, not reused. The returned list is the stored one, so
 * adding to it fills the map entry. Replacing a key keeps its first insertion position in the
 * LinkedHashMap.
 */
fun <T> putNewArrayListLinked(map: LinkedHashMap<T, ArrayList<Any?>>, key: T): ArrayList<Any?> {
    val values = ArrayList<Any?>()
    map.put(key, values)
    return values
}

fun checkedNewList(list: List<*>, message: String): ArrayList<Any?> {
    return ArrayList()
}

/**
 * Behaves like putNewArrayListLinked for any MutableMap, again replacing an existing entry.
 */
fun <T> putNewArrayList(map: MutableMap<T, ArrayList<Any?>>, key: T): ArrayList<Any?> {
    val values = ArrayList<Any?>()
    map.put(key, values)
    return values
}

fun checkedLength(sequence: CharSequence, name: String, block: (Any?) -> Any?, blockName: String): Int {
    return sequence.length
}

fun checkedIterator(iterable: Iterable<*>, name: String, block: (Any?) -> Any?, blockName: String): Iterator<*> {
    return iterable.iterator()
}

fun checkedIteratorOf(source: Sequence<*>, name: String, block: (Any?) -> Any?, blockName: String): Iterator<*> {
    return source.iterator()
}

/**
 * The map is copied before it is wrapped. Later changes to the argument do not show through, and
 * writes to the result throw UnsupportedOperationException. Keys and values are shared, not
 * copied.
 */
fun unmodifiableCopy(map: HashMap<Any, Any?>): Map<Any, Any?> {
    val copy = HashMap<Any, Any?>(map)
    val wrapped: Map<Any, Any?> = Collections.unmodifiableMap(copy)
    return wrapped
}

/**
 * The Nothing return type tells the compiler that a call never returns normally.
 */
fun newStubInstance(): Nothing {
    throw UnsupportedOperationException("Not implemented, should not be called")
}

/**
 * Logs text followed by number at warning level: "count=" and 3 log "count=3".
 */
fun logWarning(capacity: Int, text: String, number: Int, tag: String) {
    val builder = StringBuilder(capacity)
    builder.append(text)
    builder.append(number)
    Log.w(tag, builder.toString())
}

/**
 * Negative values print as unsigned two's complement, with no prefix or padding: 255 gives "ff",
 * and -1 gives "ffffffff".
 */
fun appendHex(value: Int, builder: StringBuilder, text: String) {
    builder.append(Integer.toHexString(value))
    builder.append(text)
}

/**
 * Math.rint rounds half to even: 1.25 times 2 plus 0 is 2.5, which becomes 2.0, while 3.5 would
 * become 4.0.
 */
fun roundedMulAdd(value: Double, factor: Double, offset: Double): Double {
    return Math.rint((value * factor) + offset)
}

/**
 * color is a resource id resolved through the view's context, not a colour value.
 */
fun setTextColorFromContext(view: View, color: Int, textView: TextView) {
    textView.setTextColor(ContextCompat.getColor(view.context, color))
}

/**
 * Division is floating point, so a zero divisor gives infinity or NaN instead of throwing.
 */
fun scaledOffsetDouble(value: Double, factor: Double, divisor: Double, offset: Double): Double {
    return ((value * factor) / divisor) + offset
}

/**
 * The filter matches only this one action, and the receiver stays registered with this manager
 * until it is unregistered there.
 */
fun registerReceiverForAction(action: String, manager: LocalBroadcastManager, receiver: BroadcastReceiver) {
    manager.registerReceiver(receiver, IntentFilter(action))
}

fun bundleWithString(key: String, value: String): Bundle {
    val bundle = Bundle()
    bundle.putString(key, value)
    return bundle
}

/**
 * second may be null, and concatenation renders it as "null": "id=" and null log "id=null".
 */
fun logConcat(first: String, second: String?, tag: String) {
    Logger.debug(tag, first + second)
}

/**
 * The exception is returned, not thrown, and carries no message or cause. The throwable survives
 * only in the error log under the fixed tag.
 */
fun makeRemoteException(message: String, throwable: Throwable): RemoteException {
    Log.e("Ads", message, throwable)
    return RemoteException()
}

// The non-null parameter types reject null values; the names are only labels.
fun checkEqualPairs(first: String, firstName: String, second: String, secondName: String, third: String, thirdName: String) {
}

/**
 * Reads a strong binder at the parcel's current position and wraps it through the stub's
 * asInterface. The parcel is then recycled, so the caller must not touch it again.
 */
fun binderFromParcel(parcel: Parcel): IObjectWrapper {
    val binder = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
    parcel.recycle()
    return binder
}

/**
 * Int overflow wraps silently. The result is (hash + addend) * factor.
 */
fun hashTimes(text: String, addend: Int, factor: Int): Int {
    return (text.hashCode() + addend) * factor
}

/**
 * The key is boxed. null comes back both for a missing key and for a key mapped to null.
 */
fun getFromMapByInt(key: Int, map: Map<Int, Any?>): Any? {
    return map.get(key)
}

fun appendLongWithText(builder: StringBuilder, text: String, number: Long, suffix: String) {
    builder.append(text)
    builder.append(number)
    builder.append(suffix)
}

/**
 * The list size must equal index exactly, or an IllegalArgumentException names the enum constant.
 * With index 2, a list of size 3 fails with "X operation requires 2 parameters found 3". position
 * is checked only by the list itself.
 */
fun listGetWithCheck(type: Enum<*>, index: Int, items: List<*>, position: Int): Any? {
    require(items.size == index) { "${type.name} operation requires $index parameters found ${items.size}" }
    return items.get(position)
}

fun appendAllFour(builder: StringBuilder, first: String, second: String, third: String, fourth: String) {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    builder.append(fourth)
}

/**
 * An out-of-range index throws before block runs. The block's result is returned unchanged.
 */
fun invokeCharAt(sequence: CharSequence, index: Int, block: (Char) -> Any?): Any? {
    return block.invoke(sequence.get(index) as Char)
}

/**
 * matches needs the whole input to match: "a+" matches "aaa" but not "baa". The pattern is
 * compiled on every call.
 */
fun regexMatches(pattern: String, options: RegexOption, input: String): Boolean {
    return Regex(pattern, options).matches(input)
}

fun invokeUByte(bytes: UByteArray, index: Int, block: (UByte) -> Any?): Any? {
    return block.invoke(bytes[index])
}

fun sumLength(text: String, addend: Int, addend2: Int): Int {
    return (text.length + addend) + addend2
}

// mask and marker belong to the default-argument call form and are not forwarded.
fun logErrorAndParseColor(first: String, second: String, throwable: Throwable?, mask: Int, marker: Any?, colorText: String): Int {
    // The two message parts are joined for the log before parsing. Color.parseColor throws
    // IllegalArgumentException for text it cannot read, such as a bad hex string.
    io.didomi.sdk.Log.e(first + second, throwable)
    return Color.parseColor(colorText)
}

fun invokeUInt(ints: UIntArray, index: Int, block: (UInt) -> Any?): Any? {
    return block.invoke(ints[index])
}

/**
 * toUInt keeps the bits, so a negative offset wraps around: 5u plus -1 gives 5u + 4294967295u,
 * which wraps to 4u.
 */
fun addUInt(value: UInt, offset: Int): UInt {
    return value + offset.toUInt()
}

fun invokeULong(longs: ULongArray, index: Int, block: (ULong) -> Any?): Any? {
    return block.invoke(longs[index])
}

fun invokeUShort(shorts: UShortArray, index: Int, block: (UShort) -> Any?): Any? {
    return block.invoke(shorts[index])
}

/**
 * Measures value from start, scales it, then shifts it: value 3, start 1, factor 2 and offset 10
 * give (2 * 2) + 10 = 14.
 */
fun lerpFloat(value: Float, start: Float, factor: Float, offset: Float): Float {
    return ((value - start) * factor) + offset
}

fun buildStringWithInt(capacity: Int, text: String, number: Int): String {
    val builder = StringBuilder(capacity)
    builder.append(text)
    builder.append(number)
    return builder.toString()
}

fun buildStringWithTwoInts(capacity: Int, text1: String, number1: Int, text2: String, number2: Int): String {
    val builder = StringBuilder(capacity)
    builder.append(text1)
    builder.append(number1)
    builder.append(text2)
    builder.append(number2)
    return builder.toString()
}

fun buildStringWithLong(capacity: Int, text: String, number: Long, suffix: String): String {
    val builder = StringBuilder(capacity)
    builder.append(text)
    builder.append(number)
    builder.append(suffix)
    return builder.toString()
}

/**
 * Each object is rendered by its toString, and a missing adapter or layout manager prints as
 * "null". The leading space separates this from what the builder held before.
 */
fun appendRecyclerDescription(view: RecyclerView, builder: StringBuilder): String {
    builder.append(" " + view + ", adapter:" + view.adapter + ", layout:" + view.layoutManager + ", context:" + view.context)
    return builder.toString()
}

fun concatWithInt(text: String, number: Int): String {
    return text + number
}

fun concatIntBetween(text1: String, number: Int, text2: String): String {
    return text1 + number + text2
}

fun concatTwoInts(text1: String, number1: Int, text2: String, number2: Int): String {
    return text1 + number1 + text2 + number2
}

fun concatUri(text: String, uri: Uri): String {
    return text + uri
}

fun concatFragment(text: String, fragment: Fragment, suffix: String): String {
    return text + fragment + suffix
}

fun concatTwo(first: String, second: String): String {
    return first + second
}

fun sumFour(first: Int, second: Int, third: Int, fourth: Int): Int {
    return first + second + third + fourth
}

/**
 * pattern is a regular expression, and "$" in the replacement refers to groups: "\\d" on "a1b2"
 * with "#" gives "a#b#".
 */
fun replaceText(pattern: String, input: String, replacement: String): String {
    return Regex(pattern).replace(input, replacement)
}

fun concatThree(first: String, second: String, third: String): String {
    return first + second + third
}

/** A Paint of a chart colour (a SolidColor's colour), made with the Paint flags given. */
fun createPaint(flags: Int, paintType: ShadedColor): Paint {
    val paint = Paint(flags)
    // Any other ShadedColor leaves the Paint's default colour in place, with only the flags
    // applied.
    if (paintType is SolidColor) {
        paint.color = paintType.color
    }
    return paint
}

/** An anti-aliased Paint that strokes in a chart colour, at the width and with the path effect given. */
fun createStrokePaint(paintType: ShadedColor, stroke: Float, effect: PathEffect?): Paint {
    // Building on createPaint keeps the colour rule in one place. A null effect clears any path
    // effect.
    val paint = createPaint(Paint.ANTI_ALIAS_FLAG, paintType)
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = stroke
    paint.pathEffect = effect
    return paint
}
