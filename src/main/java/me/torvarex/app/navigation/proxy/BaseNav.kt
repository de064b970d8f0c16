/*
 * Marker interface bounding the navigation interfaces that NavTask turns into proxies.
 */
package me.torvarex.app.navigation.proxy

interface BaseNav
