package app.line

import com.linecorp.linesdk.api.LineEnvConfig

// Uses the LINE SDK's default environment configuration.
class LineEnvironment: LineEnvConfig()
