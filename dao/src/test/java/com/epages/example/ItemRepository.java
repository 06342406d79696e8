/*
 * Spring Data repository of Item by Long id; ItemServlet gets its implementation from a
 * JpaRepositoryFactory.
 */
package com.epages.example;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ItemRepository extends JpaRepository<Item, Long> {
}
