#!/usr/bin/env python3
"""Flatten androidx (aar / Kotlin-multiplatform) dependency graphs the way Gradle would
(highest version wins, exact ranges [x,x] ignored, -android/-jvm variants instead of KMP roots,
aar vs jar taken from each POM's <packaging>) and print explicit Maven <dependency> entries
with <exclusions>*:*</exclusions>, to paste between the markers in pom.xml.
Only androidx.* is walked; other deps (kotlinx, guava, jspecify...) are emitted as ordinary
jar deps that Maven resolves transitively.
usage: flatten-android-deps.py --main G:A:V ... --test G:A:V ... [--skip G:A ...]"""
import os, re, subprocess, sys, xml.etree.ElementTree as ET

LOCAL = os.path.expanduser("~/.m2/repository")
_cache = {}
BOM = {}
WALK = ('androidx.', 'com.google.android.material', 'com.github.bumptech.glide', 'jp.wasabeef', 'com.makeramen', 'com.afollestad', 'com.holix', 'com.android.support', 'me.zhanghai')  # (g,a) -> {version}: platform constraints, like Gradle's platform(compose-bom)

def pom(g, a, v):
    k = (g, a, v)
    if k in _cache: return _cache[k]
    rel = f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
    p = os.path.join(LOCAL, rel)
    if os.path.exists(p):
        data = open(p, 'rb').read()
    else:
        # asks the Maven registry through mvn itself, which leaves the POM in the local repository
        subprocess.run(['mvn', '-q', 'dependency:get', f'-Dartifact={g}:{a}:{v}:pom', '-Dtransitive=false'],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        if not os.path.exists(p):
            _cache[k] = None  # not served: a higher selected version may replace it
            return None
        data = open(p, 'rb').read()
    root = ET.fromstring(re.sub(rb'\sxmlns=["\'][^"\']+["\']', b'', data, count=1))
    props = {c.tag: (c.text or '').strip() for c in root.findall('properties/*')}
    props['project.version'] = v
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s or '')
    deps = []
    for d in root.findall('dependencies/dependency'):
        scope = (d.findtext('scope') or 'compile').strip()
        if scope in ('test', 'provided', 'system') or (d.findtext('optional') or '').strip() == 'true':
            continue
        dv = sub(d.findtext('version'))
        m = re.match(r'^[\[(]([^,]*),?([^\])]*)[\])]$', dv)
        if m: dv = m.group(1) or m.group(2)
        deps.append((sub(d.findtext('groupId')), sub(d.findtext('artifactId')), dv))
    _cache[k] = ((root.findtext('packaging') or 'jar').strip(), deps)
    return _cache[k]

def vkey(v):
    m = re.match(r'^([\d.]+)(.*)$', v)
    nums = tuple(int(x) for x in m.group(1).strip('.').split('.')) if m else (0,)
    q = m.group(2) if m else v
    return (nums, 1 if not q else 0, q)

def closure(roots, sel, requests, used):
    """Walk from roots; a node's version = highest of earlier selection, BOM and requests seen."""
    seen, stack = set(), [(g, a) for g, a, v in roots]
    while stack:
        ga = stack.pop()
        if ga in seen: continue
        seen.add(ga)
        cands = set(requests.get(ga, ())) | BOM.get(ga, set()) | ({sel[ga]} if ga in sel else set())
        ver = used[ga] = max(cands, key=vkey)
        if not ga[0].startswith(WALK): continue
        pp = pom(ga[0], ga[1], ver)
        for g, a, v in (pp[1] if pp else []):
            requests.setdefault((g, a), set()).add(v)
            stack.append((g, a))
    return seen

def main(argv):
    groups, cur = {'--main': [], '--test': [], '--skip': [], '--bom': [], '--align': []}, None
    for x in argv:
        if x in groups: cur = x
        else: groups[cur].append(x)
    roots = {k: [tuple(s.split(':')) for s in groups[k]] for k in ('--main', '--test')}
    skip = set(groups['--skip'])
    for b in groups['--bom']:
        g, a, v = b.split(':')
        rel = f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
        pom(g, a, v)
        data = open(os.path.join(LOCAL, rel), 'rb').read()
        root = ET.fromstring(re.sub(rb'\sxmlns=["\'][^"\']+["\']', b'', data, count=1))
        for d in root.findall('dependencyManagement/dependencies/dependency'):
            for suffix in ('', '-android'):  # POMs reference the -android variant directly
                BOM.setdefault((d.findtext('groupId'), d.findtext('artifactId') + suffix), set()).add(d.findtext('version'))
    requests = {}
    for g, a, v in roots['--main'] + roots['--test']:
        requests.setdefault((g, a), set()).add(v)
    sel = {}
    while True:
        req, used = dict((k, set(v)) for k, v in requests.items()), {}
        main_set = closure(roots['--main'], sel, req, used)
        all_set = closure(roots['--main'] + roots['--test'], sel, req, used)
        if used == sel: break
        sel = {ga: max({used[ga]} | ({sel[ga]} if ga in sel else set()), key=vkey) for ga in used}
        for spec in groups['--align']:  # Gradle module metadata aligns these groups; POMs don't
            g, _, arts = spec.partition(':')
            members = [ga for ga in sel if ga[0] == g and (not arts or ga[1] in arts.split(','))]
            if members:
                top = max((sel[ga] for ga in members), key=vkey)
                for ga in members: sel[ga] = top
    out = []
    for ga in sorted(all_set):
        g, a = ga
        if f"{g}:{a}" in skip: continue
        v = sel[ga]
        if g.startswith(WALK):
            if pom(g, a, v) is None: sys.exit(f"{g}:{a}:{v} is not on Central; pin a newer version via --bom/--main")
            packaging, deps = pom(g, a, v)
            if any(dg == g and da in (a + '-android', a + '-jvm') for dg, da, dv in deps):
                continue  # KMP root: the -android / -jvm variant is listed instead
            if packaging == 'pom': continue
            typ = 'aar' if packaging == 'aar' else 'jar'
            excl = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
        else:
            typ, excl = 'jar', ''
        scope = '' if ga in main_set else '<scope>test</scope>'
        t = '' if typ == 'jar' else f'<type>{typ}</type>'
        out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}{scope}{excl}</dependency>')
    print('\n'.join(out))

main(sys.argv[1:])
