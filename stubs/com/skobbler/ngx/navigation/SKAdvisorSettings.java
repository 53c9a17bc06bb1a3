// Stand-in for the Skobbler map SDK: where the voice advices' files are and which ones to use.
package com.skobbler.ngx.navigation;

/**
 * Each setter only stores its value, and no getter reads it back; each enum holds a single
 * constant.
 */
public class SKAdvisorSettings {

    public enum SKAdvisorLanguage { LANGUAGE_EN }

    public enum SKAdvisorType { AUDIO_FILES }

    private String advisorConfigPath;
    private String resourcePath;
    private SKAdvisorLanguage language;
    private String advisorVoice;
    private SKAdvisorType advisorType;

    public void setAdvisorConfigPath(String advisorConfigPath) {
        this.advisorConfigPath = advisorConfigPath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public void setLanguage(SKAdvisorLanguage language) {
        this.language = language;
    }

    public void setAdvisorVoice(String advisorVoice) {
        this.advisorVoice = advisorVoice;
    }

    public void setAdvisorType(SKAdvisorType advisorType) {
        this.advisorType = advisorType;
    }
}
