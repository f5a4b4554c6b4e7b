#!/usr/bin/env python3
"""Adds to compile-exclusions.txt every file of src/main/java that fails to compile, and repeats
until the app module compiles (a file left out can make its users fail in the next round).

usage: python3 tools/exclude-failing.py [max-rounds]     (run at the project root, after
       `mvn -B install -N` and `mvn -B install -pl android-libs,android-test-libs -DskipTests`)
"""
import os, re, subprocess, sys

EXCL = "compile-exclusions.txt"
SRC = "src/main/java"
ERR = re.compile(r"compile-src/(\S+?\.(?:kt|java))(?::\[|: \(|:\d)")

def broken_java(excluded):
    """Java files whose supertypes (transitively) are left out or missing. kotlinc does not report them,
    and a Kotlin data class with a property of such a type crashes its backend (getHashCodeFunction)."""
    bad, files = set(), []
    if not os.path.exists(os.path.join(SRC, "unnamed/Listener.java")):
        bad.add("Listener")  # unnamed.Listener is missing; many Java types extend it
    for dp, _, fn in os.walk(SRC):
        for f in fn:
            if not f.endswith(".java"):
                continue
            rel = os.path.relpath(os.path.join(dp, f), SRC)
            if rel in excluded:
                bad.add(f[:-5])
                continue
            s = open(os.path.join(dp, f), errors="ignore").read()
            s = re.sub(r"//[^\n]*", "", re.sub(r"/\*.*?\*/", "", s, flags=re.S))
            sups = set()
            for m in re.finditer(r"\b(?:class|interface)\s+\w+\s*(?:<[^{]*?>)?\s*((?:extends|implements)[^{]*)\{", s):
                sups |= set(re.findall(r"\b([A-Z]\w*)", re.sub(r"<[^<>]*>", "", m.group(1))))
            # a supertype imported from a library is not the project's class of the same name
            foreign = set(re.findall(r"^import\s+(?:android|androidx|java|javax|kotlin|com\.google|org)\.[\w.]*\.(\w+);", s, flags=re.M))
            files.append((rel, sups - foreign))
    broken, changed = set(), True
    while changed:
        changed = False
        for rel, sups in files:
            if rel not in broken and sups & bad:
                broken.add(rel); changed = True; bad.add(os.path.basename(rel)[:-5])
    return broken

def main():
    rounds = int(sys.argv[1]) if len(sys.argv) > 1 else 40
    for n in range(rounds):
        r = subprocess.run(["mvn", "-B", "-o", "compile", "-pl", "app"], capture_output=True, text=True)
        if "BUILD SUCCESS" in r.stdout:
            print(f"round {n}: compiles", file=sys.stderr)
            return
        failing = {m.group(1) for line in r.stdout.splitlines() if line.startswith("[ERROR]")
                   for m in [ERR.search(line)] if m}
        have = set(l.strip() for l in open(EXCL) if l.strip())
        new = sorted((failing | broken_java(have | failing)) - have)
        if not new:
            sys.stdout.write(r.stdout[-6000:])
            raise SystemExit("the build fails, but no failing source file was named")
        lines = sorted(have | set(new))
        open(EXCL, "w").write("".join(l + "\n" for l in lines))
        print(f"round {n}: {len(new)} more files left out ({len(lines)} in all)", file=sys.stderr)
    raise SystemExit("no fixed point reached")

if __name__ == "__main__":
    main()
