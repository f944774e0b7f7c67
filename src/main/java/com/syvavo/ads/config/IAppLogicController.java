package com.syvavo.ads.config;

public interface IAppLogicController {
}
