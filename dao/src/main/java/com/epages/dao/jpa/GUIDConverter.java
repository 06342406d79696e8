/*
 * Stores UUID attributes as their 36-character text form and parses them back, with null kept as
 * null; autoApply covers every UUID attribute.
 */
package com.epages.dao.jpa;

import java.util.UUID;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class GUIDConverter implements AttributeConverter<UUID, String> {

    @Override
    public String convertToDatabaseColumn(UUID attribute) {
        return attribute == null ? null : attribute.toString();
    }

    @Override
    public UUID convertToEntityAttribute(String dbData) {
        // Text in the column that is not in UUID form makes fromString throw.
        return dbData == null ? null : UUID.fromString(dbData);
    }
}
