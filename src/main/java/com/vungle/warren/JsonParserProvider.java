/*
 * Supplies a DefaultJsonParser as the JsonParser, with no dependencies; it is cached, so
 * ReportManager and any other caller share one parser.
 */
package com.vungle.warren;

import parser.DefaultJsonParser;
import parser.JsonParser;

class JsonParserProvider extends ServiceLocator.Provider {
    final ServiceLocator serviceLocator;

    JsonParserProvider(ServiceLocator this$0) {
        this$0.super();
        this.serviceLocator = this$0;
    }

    @Override
    public JsonParser create() {
        return new DefaultJsonParser();
    }
}
