/*
 * JPA entity for the example_item table, whose toString prints id, created, updated, guid and
 * secret separated by single spaces, the format that ExampleTest compares against.
 */
package com.epages.example;

import com.epages.dao.jpa.CryptoConverter;

import java.time.LocalDateTime;
import java.util.UUID;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.joda.time.DateTime;

@Entity
@Table(name = "example_item")
public class Item {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Long id;
    DateTime created;
    LocalDateTime updated;
    UUID guid;
    @Convert(converter = CryptoConverter.class)
    String secret;

    @Override
    public String toString() {
        return id + " " + created + " " + updated + " " + guid + " " + secret;
    }
}
