/*
 * Maps Joda DateTime attributes to SQL timestamps through epoch milliseconds, with null kept as
 * null, for every such attribute by autoApply.
 */
package com.epages.dao.jpa;

import java.sql.Timestamp;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import org.joda.time.DateTime;

@Converter(autoApply = true)
public class JodaDateTimeConverter implements AttributeConverter<DateTime, Timestamp> {

    @Override
    public Timestamp convertToDatabaseColumn(DateTime attribute) {
        return attribute == null ? null : new Timestamp(attribute.getMillis());
    }

    @Override
    public DateTime convertToEntityAttribute(Timestamp dbData) {
        // The result is in the default Joda zone, not the zone that was written; only the instant
        // survives the round trip.
        return dbData == null ? null : new DateTime(dbData.getTime());
    }
}
