#!/usr/bin/env bash
# Runs each job of the crawler once through target/crawler.jar, started as README says, against the
# stand-ins of stubs/. Needs ports 80 and 443 (run as root). Last line: "N passed, N failed".
cd "$(dirname "$0")/../.." || exit 1
ROOT=$PWD
W=$(mktemp -d)
TOKEN=sampletoken
PASSED=0
FAILED=0
STUB=
CRAWLER=

finish() {
	[ -n "$CRAWLER" ] && kill -9 "$CRAWLER" 2>/dev/null
	[ -n "$STUB" ] && kill "$STUB" 2>/dev/null
	wait 2>/dev/null
	rm -rf "$W"
}
trap finish EXIT

check() { # name, condition
	if eval "$2"; then PASSED=$((PASSED + 1)); echo "ok     $1"; else FAILED=$((FAILED + 1)); echo "FAILED $1"; fi
}
wait_for() { # seconds, condition
	local end=$((SECONDS + $1))
	until eval "$2"; do [ $SECONDS -ge $end ] && return 1; sleep 0.5; done
}
replace() { # file, sed script: a new file is moved over the old one, so no reader sees it half-written
	sed "$2" "$1" > "$1.new" && mv "$1.new" "$1"
}
start_stubs() { # [limit] [window seconds]
	[ -n "$STUB" ] && kill "$STUB" && wait "$STUB" 2>/dev/null
	stubs/start.sh $TOKEN "$W/index" "$@" > "$W/stubs.out" 2>&1 &
	STUB=$!
	wait_for 60 'grep -q "Stand-ins ready" "$W/stubs.out"' || { cat "$W/stubs.out"; echo "$PASSED passed, $((FAILED + 1)) failed"; exit 1; }
}
start_crawler() { # folder, token, [search words joined by +]
	D=$W/$1
	cp -r example/news.TW_1 "$D" && cp target/crawler.jar "$D"
	replace "$D/configrun.cfg" "s/^token=.*/token=$2/; s/^delaybetweenrequest=.*/delaybetweenrequest=500/; ${3:+s/^query=[^+]*/query=$3/}"
	(cd "$D" && PATH=$ROOT/stubs:$PATH exec java -Djdk.net.hosts.file=$ROOT/stubs/hosts \
		-Djavax.net.ssl.trustStore=$ROOT/stubs/stub.p12 -jar crawler.jar > out.txt 2>&1) &
	CRAWLER=$!
	disown
}
stopped() {
	replace "$D/start.cfg" "s/^startcrawl=.*/startcrawl=stop/"
	wait_for 15 '! kill -0 $CRAWLER 2>/dev/null' && CRAWLER= && grep -q "^startcrawl=stop" "$D/start.cfg"
}
docs() { find "$D/outputcrawler" -name 'TW_*.txt' 2>/dev/null | wc -l; }
rounds() { grep -cs "Remaining request quota" "$D/log.txt"; }
files() { ls "$W/index" | wc -l; }
lines() { grep -cs . "$1"; }
document() { # all the fields that one document gets from the data and the stand-ins
	local doc
	doc=$(cat "$D"/outputcrawler/*/TW_1001.txt) || return 1
	for field in "<gender>female</gender>" "<score>60.0</score>" "<followerkloutratio>25.00</followerkloutratio>" \
		"<latitude>51.5072</latitude>" "<longitude>-0.1276</longitude>" "<geoname>London</geoname>" \
		"<country>United Kingdom</country>" "<sourceapp>Twitter for Android</sourceapp>" \
		"<body>Election results: turnout is up &amp; AT&amp;T lines are busy</body>"; do
		[[ $doc == *"$field"* ]] || { echo "missing $field"; return 1; }
	done
}
waited() { awk '/Waiting for API call lock/ { w = 1 } w && /Remaining request quota: 2/ { f = 1 } END { exit !f }' "$D/log.txt"; }

mkdir -p "$W/news" "$W/index"
sed 's/^status=.*/status=rebuilding/' example/news/status.collection > "$W/news/status.collection"
start_stubs

# 1. crawl, while the collection rebuilds
start_crawler news.TW_1 $TOKEN
wait_for 30 '[ "$(docs)" -eq 4 ]'
check "crawl: a document for each matching status, none for the other" \
	'[ "$(docs)" -eq 4 ] && ! ls "$D"/outputcrawler/*/TW_1005.txt 2>/dev/null'
check "crawl: gender, score, ratios, coordinates, place, source app and text in the document" document
check "crawl: new tweets counted in crawled.txt" 'grep -q "New tweet(s) found: 4" "$D/crawled.txt"'

# 3. post: queued while the collection rebuilds
wait_for 10 '[ "$(lines "$D/pending.txt")" -eq 4 ]'
check "post: queued in pending.txt while the collection rebuilds" '[ "$(lines "$D/pending.txt")" -eq 4 ] && [ "$(files)" -eq 0 ]'

# 2. skip what is crawled
ROUNDS=$(rounds)
wait_for 20 '[ "$(rounds)" -ge $((ROUNDS + 2)) ]'
check "skip: two more rounds write and count nothing again" \
	'[ "$(rounds)" -ge $((ROUNDS + 2)) ] && [ "$(docs)" -eq 4 ] && [ "$(lines "$D/crawled.txt")" -eq 1 ]'

# 3. post: the queue goes to the index once the collection is idle
replace "$W/news/status.collection" "s/^status=.*/status=idle/"
wait_for 20 '[ "$(files)" -eq 4 ]'
ROUNDS=$(rounds)
wait_for 20 '[ "$(rounds)" -ge $((ROUNDS + 1)) ]'
check "post: each document reaches the index once and pending.txt empties" \
	'[ "$(files)" -eq 4 ] && [ ! -s "$D/pending.txt" ] && grep -q "Election results" "$W"/index/*'

# 5. stop
check "stop: startcrawl=stop ends the process and stays in start.cfg" stopped

# the error path: a wrong token
start_crawler news.TW_2 wrongtoken
wait_for 20 'grep -qs "response code: 401" "$D/log.txt"'
check "wrong token: the 401 is logged and no document is written" \
	'grep -qs "response code: 401" "$D/log.txt" && [ "$(docs)" -eq 0 ]'
stopped

# 4. rate limit: 3 searches in a window of 10 seconds, with two search words that only status 1001 holds
start_stubs 3 10
start_crawler news.TW_3 $TOKEN 'results+election'
wait_for 30 'grep -qs "Waiting for API call lock to be released.." "$D/log.txt"'
wait_for 30 waited
check "rate limit: waits below 2 remaining and goes on after the reset" waited
check "crawl: each search word of the query is searched" '[ "$(docs)" -eq 1 ] && ls "$D"/outputcrawler/*/TW_1001.txt >/dev/null'
stopped

echo "$PASSED passed, $FAILED failed"
[ "$FAILED" -eq 0 ]
