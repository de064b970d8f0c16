/*
 * Resolves the app's current environment from a stored display name and maps it to
 * environment-specific URLs and service keys. saveEnv writes the selection into the KVUtils store,
 * and every getter reads it back through getEnv on each call. Nothing is cached, so a new
 * selection takes effect on the next lookup. A host saved with saveCustomWebHost overrides the
 * environment default only in getWebBaseUrl; getBaseUrl and the AI endpoints ignore it. A missing
 * or unknown name resolves to RELEASE.
 */
package me.torvarex.app.utils

object Env {

    /**
     * saveEnv stores the environment's displayName, not the enum name, so changing a displayName
     * leaves old stored values unmatched, and they resolve to RELEASE.
     */
    const val SAVE_ENV_KEY = "env"

    const val CUSTOM_WEB_BASE_URL_KEY = "customWebBaseUrl"



    /**
     * 保存当前选择环境
     * @param env 当前选择的环境
     */
    fun saveEnv(env: AppEnvironment) =
        KVUtils.putString(SAVE_ENV_KEY, env.displayName)

    /**
     * getWebBaseUrl treats an empty host as unset, so saving "" removes the override.
     */
    fun saveCustomWebHost(host: String) =
        KVUtils.putString(CUSTOM_WEB_BASE_URL_KEY, host)


    /**
     * 获取当前保存的环境
     * @return 当前保存的环境 DEV SIT UAT RELEASE
     */
    fun getEnv(): AppEnvironment {
        // With nothing saved, the default name is looked up like any other; even if it matched no
        // displayName, the lookup would still return RELEASE.
        val env = KVUtils.getString(SAVE_ENV_KEY, "Release")
        return findAppEnvironmentByDisplayName(env)
    }

    /**
     * 阿里rum监控appKey
     */
    fun getAliRumKey(): String {
        return when (getEnv()) {
            AppEnvironment.DEV -> ""
            AppEnvironment.SIT,
            AppEnvironment.UAT -> "YOUR_ALI_RUM_TEST_KEY"
            AppEnvironment.RELEASE -> "YOUR_ALI_RUM_RELEASE_KEY"
        }
    }

    /**
     * 环信IMKey
     */
    fun getIMKey(): String {
        return when (getEnv()) {
            AppEnvironment.DEV,
            AppEnvironment.SIT,
            AppEnvironment.UAT -> "YOUR_IM_APP_KEY"
            AppEnvironment.RELEASE -> "YOUR_IM_APP_KEY"
        }
    }

    /**
     * 获取自定义web地址
     */
    fun getCustomWebHost(): String {
        return KVUtils.getString(CUSTOM_WEB_BASE_URL_KEY, "")
    }

    /**
     * 获取web地址，未自定义时按环境返回
     */
    fun getWebBaseUrl(): String {
        var baseUrl = getCustomWebHost()
        if (baseUrl.isEmpty()) {
            baseUrl = when (getEnv()) {
                AppEnvironment.DEV -> "https://dev.webapp.example"
                AppEnvironment.SIT -> "https://sit.webapp.example"
                AppEnvironment.UAT -> "https://uat.webapp.example"
                AppEnvironment.RELEASE -> "https://www.webapp.example"
            }
        }
        return baseUrl
    }

    /**
     * 获取基础url
     * @return 根据当前环境返回不同的url Dev SIT UAT RELEASE
     */
    fun getBaseUrl(): String {
        // Unlike getWebBaseUrl, this always follows the saved environment and ends with a slash.
        return when (getEnv()) {
            AppEnvironment.DEV -> "https://dev.webapp.example/api/"
            AppEnvironment.SIT -> "https://sit.webapp.example/api/"
            AppEnvironment.UAT -> "https://uat.webapp.example/api/"
            AppEnvironment.RELEASE -> "https://www.webapp.example/api/"
        }
    }

    fun getAiChatUrl(): String {
        return when (getEnv()) {
            AppEnvironment.DEV -> "https://dev-ai.webapp.example/c/v1/ai-agent/dialog/conversation"
            AppEnvironment.SIT -> "https://sit-ai.webapp.example/c/v1/ai-agent/dialog/conversation"
            AppEnvironment.UAT -> "https://uat-ai.webapp.example/c/v1/ai-agent/dialog/conversation"
            AppEnvironment.RELEASE -> "https://ai.webapp.example/c/v1/ai-agent/dialog/conversation"
        }
    }

    fun getPublishImgToTextUrl(): String {
        return when (getEnv()) {
            AppEnvironment.DEV -> "https://dev-ai.webapp.example/c/v1/ai-agent/flux/imgToText"
            AppEnvironment.SIT -> "https://sit-ai.webapp.example/c/v1/ai-agent/flux/imgToText"
            AppEnvironment.UAT -> "https://uat-ai.webapp.example/c/v1/ai-agent/flux/imgToText"
            AppEnvironment.RELEASE -> "https://ai.webapp.example/c/v1/ai-agent/flux/imgToText"
        }
    }

    /**
     * Returns build metadata fixed in code; it does not vary with the saved environment.
     */
    fun getDevInfo(): DevInfo {
        return DevInfo(
            "feat/v2.2-ai-chat",
            "ccab6d3",
            "fix:\u4e2a\u4eba\u4e2d\u5fc3\u9886\u822a\u5458\u4ef7\u683c\u53d6\u503c\uff0cai\u5e2e\u5199Url\u4fee\u6539",
            "devuser",
            "2026-01-19 17:47:54 +0800",
            "2026-01-19 17:48:50",
            "release",
        )
    }

    /**
     * 根据显示名称获取环境
     * @param displayName 显示名称
     * @return 环境
     */
    private fun findAppEnvironmentByDisplayName(displayName: String): AppEnvironment {
        // Exact, case-sensitive comparison in declaration order; the first match wins, so a
        // repeated displayName would make later entries unreachable.
        for (environment in AppEnvironment.entries) {
            if (environment.displayName == displayName) {
                return environment
            }
        }
        return AppEnvironment.RELEASE
    }
}
