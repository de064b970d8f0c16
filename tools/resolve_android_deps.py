#!/usr/bin/env python3
"""Flatten an Android (AAR + jar) dependency graph into a pinned Maven <dependency> list.

usage: resolve_android_deps.py G:A:V ... [--test G:A:V ...] > android-deps.xml
env:   M2 (local repo, default ~/.m2/repository), MVN (default mvn)
"""
import json, os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

M2 = os.environ.get('M2', os.path.expanduser('~/.m2/repository'))
MVN = os.environ.get('MVN', 'mvn')
EXCL_ALL = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
QUAL = {'alpha': 0, 'a': 0, 'beta': 1, 'b': 1, 'milestone': 2, 'm': 2, 'rc': 3, 'cr': 3, 'snapshot': 4}
missing, _models = set(), {}


def log(*a):
    print(*a, file=sys.stderr)


def vkey(v):
    key = [(2, int(t)) if t.isdigit() else (1, QUAL.get(t.lower(), 5)) for t in re.findall(r'\d+|[A-Za-z]+', v)]
    return key + [(1, 6)]


def vmax(*vs):
    vs = [v for v in vs if v]
    return max(vs, key=vkey) if vs else None


def pin(v):
    if not v or v[0] not in '[(':
        return v
    lo, _, hi = v.strip('[]()').partition(',')
    return hi.strip() if hi.strip() and v.endswith(']') else lo.strip()


def pom_path(g, a, v, ext='pom'):
    return os.path.join(M2, *g.split('.'), a, v, f'{a}-{v}.{ext}')


def mvn_fetch(coords, ext):
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>{ext}</type>{EXCL_ALL}</dependency>' for g, a, v in coords)
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, 'pom.xml'), 'w') as f:
            f.write('<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>tmp</artifactId>'
                    f'<version>0</version><dependencies>{deps}</dependencies></project>')
        r = subprocess.run([MVN, '-B', '-q', '-f', os.path.join(d, 'pom.xml'), f'-Dmaven.repo.local={M2}',
                            'dependency:resolve'], stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
        return r.returncode == 0


def fetch(coords, ext='pom'):
    coords = [c for c in dict.fromkeys(coords) if (*c, ext) not in missing and not os.path.exists(pom_path(*c, ext))]
    if not coords or mvn_fetch(coords, ext):
        return
    for c in coords:
        if (len(coords) == 1 or not mvn_fetch([c], ext)) and not os.path.exists(pom_path(*c, ext)):
            if ext == 'pom':
                log('warning: not served: ' + ':'.join(c))
            missing.add((*c, ext))


def gradle_pom(c):
    return os.path.exists(pom_path(*c)) and 'published-with-gradle-metadata' in open(pom_path(*c), errors='replace').read()


def redirect(g, a, v):
    fetch([(g, a, v)], 'module')
    if not os.path.exists(pom_path(g, a, v, 'module')):
        return None
    vs = [x for x in json.load(open(pom_path(g, a, v, 'module'))).get('variants', [])
          if x.get('attributes', {}).get('org.gradle.usage', '').startswith('java-runtime')]
    for plat in ('androidJvm', 'jvm'):
        cand = sorted((x for x in vs if x['attributes'].get('org.jetbrains.kotlin.platform.type') == plat),
                      key=lambda x: 'release' not in x['name'].lower())
        if not cand:
            continue
        x, at = cand[0], cand[0].get('available-at')
        if at:
            return [((at['group'], at['module']), at['version'])]
        if x.get('files'):
            return None
        return [((d['group'], d['module']), d.get('version', {}).get('strictly') or d.get('version', {}).get('requires'))
                for d in x.get('dependencies', []) if d.get('version')]
    return None


def xml(path):
    root = ET.parse(path).getroot()
    for e in root.iter():
        e.tag = e.tag.split('}')[-1]
    return root


def txt(e, tag, default=None):
    x = e.find(tag) if e is not None else None
    return x.text.strip() if x is not None and x.text else default


def model(g, a, v):
    if (g, a, v) in _models:
        return _models[(g, a, v)]
    fetch([(g, a, v)])
    if not os.path.exists(pom_path(g, a, v)):
        return _models.setdefault((g, a, v), None)
    root, gradle = xml(pom_path(g, a, v)), gradle_pom((g, a, v))
    par, props, mgmt = root.find('parent'), {}, {}
    if par is not None:
        pm = model(txt(par, 'groupId'), txt(par, 'artifactId'), txt(par, 'version'))
        if pm:
            props.update(pm['props']); mgmt.update(pm['mgmt'])
            props.update({'project.parent.version': pm['v'], 'project.parent.groupId': pm['g']})
    props.update({c.tag: (c.text or '').strip() for c in root.find('properties') or []})
    props.update({'project.groupId': g, 'project.version': v, 'project.artifactId': a,
                  'pom.version': v, 'version': v, 'groupId': g})

    def sub(s):
        for _ in range(5):
            if not s or '${' not in s:
                break
            s = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    def deps(parent):
        for d in parent.findall('dependencies/dependency') if parent is not None else []:
            yield {k: sub(txt(d, k)) for k in ('groupId', 'artifactId', 'version', 'scope', 'type', 'optional')}

    cons = {}
    for d in deps(root.find('dependencyManagement')):
        if d['scope'] == 'import':
            bm = model(d['groupId'], d['artifactId'], pin(d['version']))
            for k, bv in (bm['mgmt'] if bm else {}).items():
                mgmt.setdefault(k, bv)
        else:
            mgmt[(d['groupId'], d['artifactId'])] = d['version']
            if gradle:
                cons[(d['groupId'], d['artifactId'])] = pin(d['version'])
    out = []
    for d in deps(root):
        ga = (d['groupId'], d['artifactId'])
        if (d['scope'] or 'compile') in ('compile', 'runtime') and d['optional'] != 'true':
            dv = pin(d['version'] or mgmt.get(ga))
            if dv:
                out.append((ga, dv))
    kmp = redirect(g, a, v) if gradle else None
    m = {'g': g, 'v': v, 'props': props, 'mgmt': mgmt, 'deps': out if kmp is None else kmp, 'kmp': kmp is not None,
         'cons': cons, 'packaging': sub(txt(root, 'packaging', 'jar'))}
    return _models.setdefault((g, a, v), m)


def resolve(main, test):
    sel = {}
    while True:
        before, reach, cons = dict(sel), {}, {}
        for tag, roots in (('main', main), ('test', test)):
            level = [ga for ga, _ in roots if ga not in reach]
            for ga, v in roots:
                sel[ga] = vmax(sel.get(ga), v)
            while level:
                fetch([(*ga, sel[ga]) for ga in level])
                fetch([(*ga, sel[ga]) for ga in level if gradle_pom((*ga, sel[ga]))], 'module')
                nxt = []
                for ga in level:
                    reach.setdefault(ga, tag)
                    m = model(*ga, sel[ga])
                    for cga, cv in (m['cons'].items() if m else ()):
                        cons[cga] = vmax(cons.get(cga), cv)
                    for dga, dv in (m['deps'] if m else ()):
                        sel[dga] = vmax(sel.get(dga), dv, cons.get(dga))
                        if dga not in reach and dga not in nxt:
                            nxt.append(dga)
                level = nxt
        for ga in reach:
            sel[ga] = vmax(sel[ga], cons.get(ga))
        if sel == before:
            return reach, sel


def parse_args(argv):
    main, test = [], []
    cur = main
    for arg in argv:
        if arg == '--test':
            cur = test
            continue
        g, a, v = arg.split(':')
        cur.append(((g, a), v))
    return main, test


def main():
    roots, troots = parse_args(sys.argv[1:])
    if not roots and not troots:
        sys.exit(__doc__)
    reach, sel = resolve(roots, troots)
    lines, counts = [], {'aar': 0, 'jar': 0, 'test': 0}
    for (g, a), tag in sorted(reach.items(), key=lambda x: (x[1], x[0])):
        m = model(g, a, sel[(g, a)])
        if not m or m['kmp'] or g == 'org.jetbrains.kotlin' or m['packaging'] == 'pom':
            continue
        aar = m['packaging'] == 'aar'
        typ = '<type>aar</type>' if aar else ''
        if aar or g.startswith('androidx.'):
            excl = EXCL_ALL
        else:
            bad = [dga for dga, dv in m['deps'] if (model(*dga, sel.get(dga, dv)) or {'kmp': 1})['kmp']
                   or model(*dga, sel.get(dga, dv))['packaging'] in ('aar', 'pom')]
            excl = ('<exclusions>' + ''.join(f'<exclusion><groupId>{x}</groupId><artifactId>{y}</artifactId></exclusion>'
                                             for x, y in bad) + '</exclusions>') if bad else ''
        scope = '<scope>test</scope>' if tag == 'test' else ''
        counts['aar' if aar else 'jar'] += 1
        counts['test'] += tag == 'test'
        lines.append(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{sel[(g, a)]}</version>'
                     f'{typ}{scope}{excl}</dependency>')
    print('\n'.join(lines))
    gone = [':'.join(c[:3]) for c in sorted(missing) if c[3] == 'pom']
    log(f'{len(lines)} dependencies: {counts["aar"]} aar, {counts["jar"]} jar, {counts["test"]} test-only'
        + (f'; not served: {", ".join(gone)}' if gone else ''))


if __name__ == '__main__':
    main()
