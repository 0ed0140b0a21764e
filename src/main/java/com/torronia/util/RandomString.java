package com.torronia.util;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Chaîne aléatoire de la taille donnée, tirée comme mymodel_string.gen_uuid (chiffres et
 * lettres, en majuscules). toString() rend toujours la même valeur pour un objet.
 */
public class RandomString {

    private final String value;

    public RandomString(int length) {
        value = RandomStringUtils.randomAlphanumeric(length).toUpperCase();
    }

    @Override
    public String toString() {
        return value;
    }
}
