module github.com/ralmeno/agent

go 1.26.8

tool golang.org/x/mobile/cmd/gobind

require golang.org/x/mobile v0.0.0-20261202152028-1141fba19917

require (
	golang.org/x/mod v0.43.0
	golang.org/x/sync v0.25.0
	golang.org/x/tools v0.53.0
)
