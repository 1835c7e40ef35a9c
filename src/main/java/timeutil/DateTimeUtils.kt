/*
 * Small java.time helpers: start of day in the same zone, fractional-hour arithmetic through
 * milliseconds, and converting a zoned time to its UTC wall clock.
 */
package timeutil

import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

object DateTimeUtils {
    fun ZonedDateTime.startOfDay(): ZonedDateTime =
        ZonedDateTime.of(toLocalDate(), LocalTime.MIN, zone)

    /**
     * toLong truncates, so precision stops at whole milliseconds, e.g. 1.5 hours gives 5,400,000
     * ms.
     */
    fun hoursToDuration(hours: Double): Duration =
        Duration.ofMillis((hours * 60 * 60 * 1000).toLong())

    fun LocalDateTime.plusHours(hours: Double): LocalDateTime =
        plus(hoursToDuration(hours))

    fun LocalDateTime.plusMillis(millis: Long): LocalDateTime =
        plusNanos(millis * 1_000_000L)

    fun ZonedDateTime.toUtcLocalDateTime(): LocalDateTime =
        LocalDateTime.ofInstant(toInstant(), ZoneId.of("UTC"))
}
